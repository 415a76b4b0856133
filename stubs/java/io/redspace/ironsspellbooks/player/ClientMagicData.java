// Stand-in for Iron's Spells' io.redspace.ironsspellbooks.player.ClientMagicData: client-side magic state.
package io.redspace.ironsspellbooks.player;

import io.redspace.ironsspellbooks.api.magic.SpellSelectionManager;

import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.player.Player;

/** Holds the spell selection of the player the client shows (Minecraft.getInstance().player). */
public final class ClientMagicData {
    private static SpellSelectionManager spellSelectionManager;

    private ClientMagicData() {
    }

    /** The current manager; rebuilt when missing or built for a different player than the shown one. */
    public static SpellSelectionManager getSpellSelectionManager() {
        Player p = Minecraft.getInstance().player;
        if (spellSelectionManager == null || (p != null && spellSelectionManager.getPlayer() != p)) {
            updateSpellSelectionManager();
        }
        return spellSelectionManager;
    }

    /** Rebuilds the manager for the shown player (fails when no player is shown). */
    public static void updateSpellSelectionManager() {
        spellSelectionManager = new SpellSelectionManager(Minecraft.getInstance().player);
    }

    public static void setSpellSelectionManager(SpellSelectionManager manager) {
        spellSelectionManager = manager;
    }
}
