package com.obretia.nomorespellbooks.data;

import com.mojang.serialization.Codec;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import net.minecraft.resources.ResourceLocation;

/** The spells a player has learned, each mapped to the highest level learned (its cap). */
public final class LearnedSpells {
    public static final Codec<LearnedSpells> CODEC =
            Codec.unboundedMap(ResourceLocation.CODEC, Codec.INT).xmap(LearnedSpells::new, s -> s.levels);

    private final Map<ResourceLocation, Integer> levels;

    public LearnedSpells() {
        this.levels = new HashMap<>();
    }

    public LearnedSpells(Map<ResourceLocation, Integer> levels) {
        // Copied into a HashMap so a decoded, possibly immutable map can be edited.
        this.levels = new HashMap<>(levels);
    }

    /** The cap for {@code spellId}, or 0 if it has not been learned. */
    public int cap(ResourceLocation spellId) {
        return levels.getOrDefault(spellId, 0);
    }

    public Map<ResourceLocation, Integer> view() {
        return Map.copyOf(levels);
    }

    public Set<ResourceLocation> ids() {
        return Set.copyOf(levels.keySet());
    }

    /** Learn/upgrade a spell; keeps the higher cap seen. */
    public void learn(ResourceLocation spellId, int level) {
        // Learning at 3 then at 2 keeps 3. A stored level of 0 looks the same through cap as never
        // learned.
        levels.merge(spellId, level, Math::max);
    }

    /** Remove a spell from the learned set entirely. */
    public void unlearn(ResourceLocation spellId) {
        levels.remove(spellId);
    }

    public void clear() {
        levels.clear();
    }

    public LearnedSpells copy() {
        return new LearnedSpells(levels);
    }
}
