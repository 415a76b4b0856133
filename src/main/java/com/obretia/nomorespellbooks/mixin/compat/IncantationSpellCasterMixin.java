package com.obretia.nomorespellbooks.mixin.compat;

import com.obretia.nomorespellbooks.NoMoreSpellbooks;
import com.obretia.nomorespellbooks.bridge.IronsSpellsBridge;
import com.obretia.nomorespellbooks.data.InstalledEntry;
import com.obretia.nomorespellbooks.data.NmsAttachments;

import io.redspace.ironsspellbooks.api.spells.AbstractSpell;
import io.redspace.ironsspellbooks.api.spells.SpellData;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.List;
import java.util.Optional;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Spellbook-free casting for Incantations (VoiceSpells).
 *
 * <p>When {@code SpellCaster.findEquippedSpellbook} finds no real book but the spell is NMS-installed,
 * the result is replaced with a virtual spellbook holding the player's installed spells.
 *
 * <p>Targeted at {@code SpellCaster} by string name (remap=false) with {@code require = 0}: if the
 * Incantations jar isn't present, this is a silent no-op.
 */
@Mixin(targets = "com.niko.voicespells.spells.SpellCaster", remap = false)
public abstract class IncantationSpellCasterMixin {

    /**
     * Because require is 0, a missing target method skips the injection without an error.
     */
    @Inject(method = "findEquippedSpellbook", at = @At("RETURN"), cancellable = true,
            remap = false, require = 0)
    private static void nms$fallbackInstalled(ServerPlayer player, Object spell, Class<?> spellbookMark,
                                              Method isContainer, Method getContainer, Method indexForSpell,
                                              Method getAtIndex, Method getLevel,
                                              CallbackInfoReturnable<Object> cir) {
        // Non-null means a real spellbook was found, and that result stays as it is.
        if (cir.getReturnValue() != null) return; // a real spellbook holds it — normal path

        // Spells of any other type leave the original null result untouched.
        if (spell instanceof AbstractSpell abs) {
            ResourceLocation id = abs.getSpellResource();
            // Both the level passed on and the decision to step in come from the player's
            // installed entry for this spell.
            Optional<InstalledEntry> entry = NmsAttachments.installed(player).find(id);
            if (entry.isEmpty()) {
                NoMoreSpellbooks.LOG.info("incantation fallback: no real spellbook AND spell {} is NOT installed -> incantation will report no_spellbook", id);
                return; // not installed -> let incantations report no_spellbook
            }
            // The entry can exist while this list is empty, so both are checked before a book is
            // built.
            List<SpellData> installed = IronsSpellsBridge.installedSpellData(player);
            if (installed.isEmpty()) {
                NoMoreSpellbooks.LOG.info("incantation fallback: spell {} installed but installedSpellData empty (spell unresolved/disabled server-side?)", id);
                return;
            }
            ItemStack book = IronsSpellsBridge.buildVirtualSpellbook(installed);
            try {
                // Construct SpellCaster$SlotMatch(ItemStack, String, int) reflectively.
                Constructor<?> ctor = Class
                        .forName("com.niko.voicespells.spells.SpellCaster$SlotMatch")
                        .getDeclaredConstructor(ItemStack.class, String.class, int.class);
                // The constructor may not be accessible from here, so access is forced before
                // calling it.
                ctor.setAccessible(true);
                // The slot name "spellbook" and the installed level are given to the match. The
                // virtual book's own contents are not used for the level.
                Object match = ctor.newInstance(book, "spellbook", entry.get().level());
                cir.setReturnValue(match);
                NoMoreSpellbooks.LOG.info("incantation fallback: supplied virtual spellbook for installed spell {} lv {}", id, entry.get().level());
            } catch (Throwable t) {
                // On reflection mismatch, leave the original result in place instead of crashing.
                NoMoreSpellbooks.LOG.warn("incantation fallback FAILED to build SlotMatch for {}: {}", id, t.toString());
            }
            // A failure in the catch also ends here, and the null result goes back to the caller.
            return;
        }
    }
}
