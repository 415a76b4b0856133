/*
 * Runs the mod inside the test host against Iron's Spellbooks and Curios to check the spellbook
 * kept in the player's spell_codex curio slot. installTwo must run before codexSlot, since it sets
 * the alice field that codexSlot reads; it joins and ops a player, teaches every spell and
 * installs firebolt at 2 and heal at 3 through InstallSpell payloads. The tests then check that
 * the codex book mirrors the installed list, that copies of it leave the inventory, the cursor, a
 * toss and a death drop, and how SpellCaster.cast treats installed spells next to a real book.
 */
package com.obretia.nomorespellbooks;

import static org.junit.jupiter.api.Assertions.*;

import com.niko.voicespells.spells.SpellCaster;
import com.obretia.nomorespellbooks.network.NmsPayloads.InstallSpell;
import com.obretia.nomorespellbooks.network.NmsPayloads.Uninstall;

import io.redspace.ironsspellbooks.api.registry.SpellRegistry;
import io.redspace.ironsspellbooks.api.spells.ISpellContainer;
import io.redspace.ironsspellbooks.item.SpellBook;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;

import org.junit.jupiter.api.Test;

import top.theillusivec4.curios.api.CuriosApi;

class VirtualBookTest extends HostTest {
    static final ResourceLocation FIREBOLT = TeachPresetJobsTest.FIREBOLT, HEAL = TeachPresetJobsTest.HEAL;

    /**
     * Null until installTwo sets it.
     */
    ServerPlayer alice;

    /** Alice learns every spell and installs firebolt 2 and heal 3. */
    ServerPlayer installTwo() {
        alice = host.join("Alice");
        host.op(alice);
        host.command(alice, "nomorespellbooks_learn_spell all");
        host.send(alice, new InstallSpell(FIREBOLT, 2));
        host.send(alice, new InstallSpell(HEAL, 3));
        return alice;
    }

    /**
     * Reads the first stack of alice's spell_codex curio handler; orElseThrow fails the test if
     * alice has no curios inventory or no such slot type.
     */
    ItemStack codexSlot() {
        return CuriosApi.getCuriosInventory(alice).orElseThrow().getStacksHandler("spell_codex").orElseThrow()
                .getStacks().getStackInSlot(0);
    }

    // J15: the spell_codex slot holds a spellbook of the installed spells at their levels, empty when none.
    @Test
    void codexSlotFollowsInstalledSpells() {
        installTwo();
        ItemStack book = codexSlot();
        assertInstanceOf(SpellBook.class, book.getItem());
        // Active spells are listed in install order, each as id@level.
        assertEquals("[irons_spellbooks:firebolt@2, irons_spellbooks:heal@3]", ISpellContainer.get(book).getActiveSpells()
                .stream().map(s -> s.spellData()).toList().toString());
        // With both spells uninstalled the codex slot holds an empty stack.
        host.send(alice, new Uninstall(FIREBOLT));
        host.send(alice, new Uninstall(HEAL));
        assertTrue(codexSlot().isEmpty());
    }

    // J15: a marked book is voided from inventory and cursor, and neither dropped on death (the codex slot's either) nor tossed.
    @Test
    void markedBooksAreVoided() {
        installTwo();
        // Copies of the codex book go into slot 3 and onto the cursor; one tick later both are
        // cleared.
        alice.getInventory().setItem(3, codexSlot().copy());
        alice.containerMenu.setCarried(codexSlot().copy());
        host.tick(1);
        assertTrue(alice.getInventory().getItem(3).isEmpty());
        assertTrue(alice.containerMenu.getCarried().isEmpty());
        alice.getInventory().setItem(3, codexSlot().copy());
        // Tossing a copy yields an empty stack and clears the slot too.
        assertTrue(host.toss(alice, 3).isEmpty());
        assertTrue(alice.getInventory().getItem(3).isEmpty());
        alice.getInventory().setItem(4, codexSlot().copy());
        alice.containerMenu.setCarried(codexSlot().copy());
        host.giveScroll(alice, "irons_spellbooks:heal", 1);
        // At death the inventory copy, the cursor copy and one heal scroll are held; exactly one
        // non-empty item entity remains and none is a spellbook, so only the scroll dropped, and
        // the codex slot still holds a spellbook.
        ServerPlayer fresh = host.kill(alice);
        assertEquals(1, fresh.level().entities().stream().filter(e -> e instanceof ItemEntity i && !i.getItem().isEmpty()).count());
        assertTrue(fresh.level().entities().stream().noneMatch(e -> e instanceof ItemEntity i && i.getItem().getItem() instanceof SpellBook));
        assertInstanceOf(SpellBook.class, codexSlot().getItem());
    }

    // J16: an Incantations cast of an installed spell with no real spellbook gets a SlotMatch at the installed level; a real one comes first.
    @Test
    void incantationsCastUsesInstalledSpells() {
        installTwo();
        // HEAL is installed at 3 and no real book is held, so the match reports level 3 in the
        // slot named spellbook.
        Object match = SpellCaster.cast(alice, SpellRegistry.getSpell(HEAL));
        assertEquals(3, ((SpellCaster.SlotMatch) match).level());
        assertEquals("spellbook", ((SpellCaster.SlotMatch) match).slot());
        actionBar(alice);
        // installTwo never installs BOLT, so the cast returns null and the action bar shows the
        // refusal text.
        assertNull(SpellCaster.cast(alice, SpellRegistry.getSpell(TeachPresetJobsTest.BOLT)));
        assertEquals("You need a spellbook holding that spell", actionBar(alice));
        // A real book holding heal at level 1 in the first spellbook curio slot wins over the
        // installed heal at 3: the match returns that very stack.
        ItemStack book = host.giveSpellbook(alice, HEAL.toString(), "1");
        CuriosApi.getCuriosInventory(alice).orElseThrow().getStacksHandler("spellbook").orElseThrow().getStacks().setStackInSlot(0, book);
        assertSame(book, ((SpellCaster.SlotMatch) SpellCaster.cast(alice, SpellRegistry.getSpell(HEAL))).stack()); // the real book first
    }
}
