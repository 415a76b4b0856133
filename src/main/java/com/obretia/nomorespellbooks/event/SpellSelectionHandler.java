package com.obretia.nomorespellbooks.event;

import com.obretia.nomorespellbooks.bridge.IronsSpellsBridge;

import io.redspace.ironsspellbooks.api.magic.SpellSelectionManager;
import io.redspace.ironsspellbooks.api.spells.SpellData;

import java.util.List;

import net.minecraft.world.entity.player.Player;

/**
 * Adds one selection option per installed spell of the player to the spellbook slot of the spell
 * selection, appended after the options that slot already has.
 */
public final class SpellSelectionHandler {

    private SpellSelectionHandler() {}

    /** Spellbook selection slot id. */
    private static final String SPELLBOOK_SLOT = "spellbook";

    /** Offers the player's installed spells as spellbook selection options. */
    public static void onSpellSelection(SpellSelectionManager.SpellSelectionEvent event) {
        Player player = event.getEntity();
        if (player == null) return;

        List<SpellData> installed = IronsSpellsBridge.installedSpellData(player);
        // A player with nothing installed leaves the selection untouched.
        if (installed.isEmpty()) return;

        SpellSelectionManager mgr = event.getManager();
        // Numbering starts after the options the slot already holds, so added spells follow them
        // instead of overwriting existing positions.
        int slotIndex = mgr.getSpellsForSlot(SPELLBOOK_SLOT).size();
        for (SpellData sd : installed) {
            // The index advances once per spell, so installed spells keep their list order in
            // consecutive positions.
            event.addSelectionOption(sd, SPELLBOOK_SLOT, slotIndex++);
        }
    }
}
