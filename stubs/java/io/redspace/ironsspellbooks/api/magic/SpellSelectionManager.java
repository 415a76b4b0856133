// Stand-in for Iron's Spells' io.redspace.ironsspellbooks.api.magic.SpellSelectionManager: a player's spell-wheel options.
package io.redspace.ironsspellbooks.api.magic;

import io.redspace.ironsspellbooks.api.spells.ISpellContainer;
import io.redspace.ironsspellbooks.api.spells.SpellData;
import io.redspace.ironsspellbooks.api.spells.SpellSlot;
import io.redspace.ironsspellbooks.capabilities.magic.SyncedSpellData;
import io.redspace.ironsspellbooks.item.SpellBook;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import javax.annotation.Nullable;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.Event;
import net.neoforged.neoforge.common.NeoForge;

import top.theillusivec4.curios.api.CuriosApi;

/**
 * Built for one player: first the spells of the spellbook equipped in the player's Curios "spellbook" slot
 * (if that slot exists and holds a spellbook), then whatever {@link SpellSelectionEvent} listeners add, in
 * the order added. The selection is remembered in the player's synced data as (slot, slot index).
 */
public class SpellSelectionManager {
    public static final String SPELLBOOK_SLOT = "spellbook";

    private final Player player;
    private final List<SelectionOption> options = new ArrayList<>();
    private int selectionIndex = -1;

    public SpellSelectionManager(Player player) {
        this.player = Objects.requireNonNull(player, "player");
        init();
    }

    private void init() {
        ItemStack book = CuriosApi.getCuriosInventory(player)
                .flatMap(h -> h.getStacksHandler(SPELLBOOK_SLOT))
                .map(h -> h.getStacks().getSlots() > 0 ? h.getStacks().getStackInSlot(0) : ItemStack.EMPTY)
                .orElse(ItemStack.EMPTY);
        if (book.getItem() instanceof SpellBook && ISpellContainer.isSpellContainer(book)) {
            int i = 0;
            for (SpellSlot slot : ISpellContainer.get(book).getActiveSpells()) {
                add(slot.spellData(), SPELLBOOK_SLOT, i++);
            }
        }
        NeoForge.EVENT_BUS.post(new SpellSelectionEvent(player, this));

        SyncedSpellData.SpellSelection saved = MagicData.getPlayerMagicData(player).getSyncedData().getSpellSelection();
        selectionIndex = options.isEmpty() ? -1 : 0;
        if (saved != null) {
            for (SelectionOption o : options) {
                if (o.slot.equals(saved.equipmentSlot()) && o.slotIndex == saved.index()) {
                    selectionIndex = o.globalIndex;
                    break;
                }
            }
        }
    }

    private void add(SpellData spellData, String slot, int slotIndex) {
        options.add(new SelectionOption(spellData, slot, slotIndex, options.size()));
    }

    public Player getPlayer() {
        return player;
    }

    /** Every option, in order. */
    public List<SelectionOption> getAllSpells() {
        return List.copyOf(options);
    }

    public List<SelectionOption> getSpellsForSlot(String slot) {
        List<SelectionOption> out = new ArrayList<>();
        for (SelectionOption o : options) {
            if (o.slot.equals(slot)) {
                out.add(o);
            }
        }
        return out;
    }

    public int getSpellCount() {
        return options.size();
    }

    /** Index of the selected option in {@link #getAllSpells()}, or -1 when there are none. */
    public int getGlobalSelectionIndex() {
        return selectionIndex;
    }

    @Nullable
    public SelectionOption getSelection() {
        return selectionIndex >= 0 && selectionIndex < options.size() ? options.get(selectionIndex) : null;
    }

    /** Selects the option at a global index (ignored when out of range) and remembers it. */
    public void makeSelection(int index) {
        if (index < 0 || index >= options.size()) {
            return;
        }
        selectionIndex = index;
        SelectionOption o = options.get(index);
        MagicData.getPlayerMagicData(player).getSyncedData()
                .setSpellSelection(new SyncedSpellData.SpellSelection(o.slot, o.slotIndex));
    }

    /** One selectable spell: where it comes from (slot id + index within that slot) and its list position. */
    public static class SelectionOption {
        public final SpellData spellData;
        public final String slot;
        public final int slotIndex;
        public final int globalIndex;

        public SelectionOption(SpellData spellData, String slot, int slotIndex, int globalIndex) {
            this.spellData = spellData;
            this.slot = slot;
            this.slotIndex = slotIndex;
            this.globalIndex = globalIndex;
        }

        public SpellData getSpellData() {
            return spellData;
        }

        @Override
        public String toString() {
            return slot + "[" + slotIndex + "]#" + globalIndex + "=" + spellData;
        }
    }

    /** Posted on NeoForge.EVENT_BUS while a manager is built; listeners add options after the existing ones. */
    public static class SpellSelectionEvent extends Event {
        private final Player player;
        private final SpellSelectionManager manager;

        public SpellSelectionEvent(Player player, SpellSelectionManager manager) {
            this.player = player;
            this.manager = manager;
        }

        public Player getEntity() {
            return player;
        }

        public SpellSelectionManager getManager() {
            return manager;
        }

        public void addSelectionOption(SpellData spellData, String slot, int localSlotIndex) {
            manager.add(spellData, slot, localSlotIndex);
        }
    }
}
