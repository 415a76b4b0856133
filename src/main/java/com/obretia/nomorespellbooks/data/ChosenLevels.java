/*
 * Holds a mutable map from spell id to the level a player picked, with a codec that stores it as a
 * plain id-to-integer map.
 */
package com.obretia.nomorespellbooks.data;

import com.mojang.serialization.Codec;

import java.util.HashMap;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.resources.ResourceLocation;

/**
 * The player's chosen level per spell.
 */
public final class ChosenLevels {

    /**
     * On decode, the map goes through the copying constructor. On encode, the live internal map is
     * handed to the codec.
     */
    public static final Codec<ChosenLevels> CODEC =
            Codec.unboundedMap(ResourceLocation.CODEC, Codec.INT)
                    .xmap(ChosenLevels::new, c -> c.levels);

    private final Map<ResourceLocation, Integer> levels;

    public ChosenLevels() {
        this.levels = new HashMap<>();
    }

    public ChosenLevels(Map<ResourceLocation, Integer> levels) {
        // Copies so the instance owns a HashMap it can modify, even when the decoded or given map
        // is immutable.
        this.levels = new HashMap<>(levels);
    }

    @Nullable
    public Integer get(ResourceLocation id) {
        // Returns null when no level was chosen for that spell.
        return levels.get(id);
    }

    public void set(ResourceLocation id, int level) {
        levels.put(id, level);
    }

    public void remove(ResourceLocation id) {
        levels.remove(id);
    }

    public void clear() {
        levels.clear();
    }

    public Map<ResourceLocation, Integer> view() {
        // Returns an immutable snapshot, so later set or remove calls do not show through it.
        return Map.copyOf(levels);
    }
}
