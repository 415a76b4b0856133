/*
 * A mutable map from spell id to the level the player has paid for, saved through a codec as a
 * plain id-to-int map. The constructor copies the given map into a new HashMap. The codec's
 * getter, however, hands out the live map.
 */
package com.obretia.nomorespellbooks.data;

import com.mojang.serialization.Codec;

import java.util.HashMap;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.resources.ResourceLocation;

// Per-spell level the player has paid for; an absent entry means the default.
public final class UnpaidLevels {
    public static final Codec<UnpaidLevels> CODEC =
            Codec.unboundedMap(ResourceLocation.CODEC, Codec.INT).xmap(UnpaidLevels::new, s -> s.paid);

    private final Map<ResourceLocation, Integer> paid;

    public UnpaidLevels() { this.paid = new HashMap<>(); }

    public UnpaidLevels(Map<ResourceLocation, Integer> paid) { this.paid = new HashMap<>(paid); }

    // null when no entry is stored for that spell.
    @Nullable
    public Integer get(ResourceLocation id) { return paid.get(id); }

    /**
     * Passing null removes the entry, which restores the default. PaidLevels.afterTaught and
     * afterPaidLearn return null for exactly that case.
     */
    public void set(ResourceLocation id, @Nullable Integer level) {
        if (level == null) paid.remove(id);
        else paid.put(id, level);
    }

    public void clear() { paid.clear(); }
}
