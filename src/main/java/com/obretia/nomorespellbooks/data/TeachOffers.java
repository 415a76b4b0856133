/*
 * Keeps teaching offers in memory, keyed by learner and expiring by game time, along with the time
 * of the latest decline for each teacher and learner pair. Callers pass the current game time. get
 * treats an expired offer as gone and removes it, take consumes a live one, and forget purges
 * everything tied to a player. Both maps are static ConcurrentHashMaps shared by every caller.
 */
package com.obretia.nomorespellbooks.data;

import com.obretia.nomorespellbooks.logic.TeachRules;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.annotation.Nullable;

import net.minecraft.resources.ResourceLocation;

public final class TeachOffers {
    private TeachOffers() {}

    /**
     * Nothing in this class adds this to a time, so whoever builds an Offer sets expiresAtGameTime
     * from it.
     */
    public static final int TTL_TICKS = 600;

    /**
     * expiresAtGameTime is an absolute game time. The offer is still live at exactly that tick,
     * because get only drops it once the time is strictly greater.
     */
    public record Offer(UUID teacher, ResourceLocation spellId, int level, long expiresAtGameTime) {}

    // learner UUID -> offer. One outstanding offer per learner; a new offer overwrites the old.
    private static final Map<UUID, Offer> PENDING = new ConcurrentHashMap<>();

    public static void put(UUID learner, Offer offer) { PENDING.put(learner, offer); }

    // Expired offers read as absent and are removed on the way.
    @Nullable
    public static Offer get(UUID learner, long gameTime) {
        Offer o = PENDING.get(learner);
        if (o == null) return null;
        if (gameTime > o.expiresAtGameTime()) {
            // The two-argument remove deletes the entry only if it is still this offer, so a newer
            // offer put in meanwhile is kept.
            PENDING.remove(learner, o);
            return null;
        }
        return o;
    }

    public static boolean hasPending(UUID learner, long gameTime) { return get(learner, gameTime) != null; }

    @Nullable
    public static Offer take(UUID learner, long gameTime) {
        Offer o = get(learner, gameTime);
        // This is the same conditional remove, so a replacement offer that arrived after the read
        // survives.
        if (o != null) PENDING.remove(learner, o);
        return o;
    }

    /**
     * Clears the player as a learner, every offer they made as a teacher, and decline records on
     * either side.
     */
    public static void forget(UUID player) {
        PENDING.remove(player);
        PENDING.entrySet().removeIf(e -> e.getValue().teacher().equals(player));
        LAST_DECLINE.keySet().removeIf(p -> p.teacher().equals(player) || p.learner().equals(player));
    }

    /**
     * Order matters: (a, b) and (b, a) are separate keys.
     */
    private record Pair(UUID teacher, UUID learner) {}
    private static final Map<Pair, Long> LAST_DECLINE = new ConcurrentHashMap<>();
    // 200 ticks = 10 seconds.
    public static final int DECLINE_COOLDOWN_TICKS = 200;

    /**
     * Overwriting the time restarts the cooldown. Entries are removed only by forget.
     */
    public static void recordDecline(UUID teacher, UUID learner, long gameTime) {
        LAST_DECLINE.put(new Pair(teacher, learner), gameTime);
    }

    public static boolean isDeclineCoolingDown(UUID teacher, UUID learner, long gameTime) {
        Long declinedAt = LAST_DECLINE.get(new Pair(teacher, learner));
        return declinedAt != null && TeachRules.isDeclineCoolingDown(gameTime, declinedAt, DECLINE_COOLDOWN_TICKS);
    }
}
