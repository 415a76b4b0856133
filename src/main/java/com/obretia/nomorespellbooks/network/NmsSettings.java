/*
 * Builds a SyncSettings snapshot from game rules read off a player's level, from Config values and
 * from the currently active spell times and costs, then sends it to one player or to every online
 * player.
 */
package com.obretia.nomorespellbooks.network;

import com.obretia.nomorespellbooks.Config;
import com.obretia.nomorespellbooks.data.SpellCostsReload;
import com.obretia.nomorespellbooks.data.SpellTimesReload;
import com.obretia.nomorespellbooks.world.NmsGameRules;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.network.PacketDistributor;

/** Sends the server's settings to clients. */
public final class NmsSettings {
    private NmsSettings() {}

    /**
     * Rule values are read from this player's own level, so each call builds a fresh packet for
     * that player.
     */
    public static void sendTo(ServerPlayer player) {
        Level level = player.level();
        // The arguments follow the SyncSettings component order exactly; the slot and unlearn
        // flags come from Config, not from game rules.
        PacketDistributor.sendToPlayer(player, new NmsPayloads.SyncSettings(
                NmsGameRules.learnTakesTime(level), NmsGameRules.learnTimeTicks(level),
                NmsGameRules.learnTimePerLevel(level),
                NmsGameRules.installTakesTime(level), NmsGameRules.installTimeTicks(level),
                SpellTimesReload.active().view(),
                NmsGameRules.teachEnabled(level), NmsGameRules.teachRange(level),
                NmsGameRules.teachLocksCodex(level),
                Config.enableSpellSlots(), SpellCostsReload.active().view(), Config.allowUnlearn(),
                NmsGameRules.presetSwapTakesTime(level)));
    }

    public static void sendToAll(MinecraftServer server) {
        // A null server is ignored, so calling this when no server is running is harmless.
        if (server == null) return;
        for (var player : server.getPlayerList().getPlayers()) sendTo(player);
    }
}
