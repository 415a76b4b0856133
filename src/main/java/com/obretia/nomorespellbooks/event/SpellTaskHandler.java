/*
 * Game-bus hook that drives timed spell tasks. After each player tick it hands server players to
 * NmsServerHandler.tickTask, which counts the player's active task down, aborts it when it is no
 * longer valid and finishes it when the time is up. Client-side players are skipped, so the task
 * only advances on the server and the client learns about it through the sync packets.
 */
package com.obretia.nomorespellbooks.event;

import com.obretia.nomorespellbooks.network.NmsServerHandler;

import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

/** Advances each server player's active spell task once per tick. */
public final class SpellTaskHandler {

    private SpellTaskHandler() {}

    /**
     * Runs after every player tick on both sides; only ServerPlayer instances reach the task logic,
     * so the client copy of a player never ticks a task.
     */
    public static void onPlayerTick(PlayerTickEvent.Post event) {
        if (event.getEntity() instanceof ServerPlayer sp) {
            NmsServerHandler.tickTask(sp);
        }
    }
}
