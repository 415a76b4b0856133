/*
 * Keeps an ordered, mutable list of named spell loadouts plus the index of the equipped one, saved
 * through a codec and sent per preset through a stream codec. The active index is always either -1
 * or a valid position. The constructor clamps it, and add, remove, move and setActive keep it
 * pointing at the same loadout or reset it to -1.
 */
package com.obretia.nomorespellbooks.data;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import com.obretia.nomorespellbooks.logic.PresetRules;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;

/**
 * A player's named spell loadouts and the index of the equipped one.
 */
public final class SpellPresets {

    /**
     * One loadout: a name and the spells it installs.
     */
    public record Preset(String name, List<InstalledEntry> entries) {

        public Preset {
            // Stored as an immutable copy, so a Preset cannot change after construction. Edits
            // replace the whole record.
            entries = List.copyOf(entries);
        }

        public static final Codec<Preset> CODEC = RecordCodecBuilder.create(i -> i.group(
                Codec.STRING.fieldOf("name").forGetter(Preset::name),
                InstalledEntry.CODEC.listOf().fieldOf("entries").forGetter(Preset::entries)
        ).apply(i, Preset::new));

        /**
         * Names are capped at 64 characters on the wire, so encoding a longer name fails.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, Preset> STREAM_CODEC =
                StreamCodec.composite(
                        ByteBufCodecs.stringUtf8(64), Preset::name,
                        InstalledEntry.STREAM_CODEC.apply(ByteBufCodecs.list()), Preset::entries,
                        Preset::new);
    }

    private final List<Preset> presets;
    /**
     * Index of the equipped preset, or -1.
     */
    private int active;

    public SpellPresets() {
        this(List.of(), -1);
    }

    public SpellPresets(List<Preset> presets, int active) {
        // Copied into an ArrayList, because the list may come from an immutable codec result and
        // must support add and remove.
        this.presets = new ArrayList<>(presets);
        // For example, a saved active value of 5 with three presets becomes -1, meaning nothing is
        // equipped.
        this.active = (active >= 0 && active < presets.size()) ? active : -1;
    }

    public static final Codec<SpellPresets> CODEC = RecordCodecBuilder.create(i -> i.group(
            Preset.CODEC.listOf().optionalFieldOf("presets", List.of()).forGetter(SpellPresets::list),
            // an absent field reads as "nothing equipped"; the constructor clamps anyway
            Codec.INT.optionalFieldOf("active", -1).forGetter(SpellPresets::active)
    ).apply(i, SpellPresets::new));

    public List<Preset> list() {
        // Returns an immutable snapshot, so callers cannot edit the list behind the index
        // bookkeeping.
        return List.copyOf(presets);
    }

    public int size() {
        return presets.size();
    }

    public int active() {
        return active;
    }

    public Optional<Preset> get(int index) {
        return (index >= 0 && index < presets.size())
                ? Optional.of(presets.get(index)) : Optional.empty();
    }

    /**
     * @return false if the player already holds the maximum of 8 presets
     */
    public boolean add(Preset p) {
        // When the list is full, the call returns false and leaves it unchanged.
        if (presets.size() >= PresetRules.MAX_PRESETS) {
            return false;
        }
        presets.add(p);
        return true;
    }

    public void set(int index, Preset p) {
        // An out-of-range index is ignored, and the active index is never touched.
        if (get(index).isPresent()) {
            presets.set(index, p);
        }
    }

    public void rename(int index, String name) {
        get(index).ifPresent(p -> presets.set(index, new Preset(name, p.entries())));
    }

    /**
     * Removes a preset. The active index keeps pointing at the same loadout: an index
     * above the removed one moves down with its preset, and deleting the equipped
     * loadout itself equips nothing.
     */
    public void remove(int index) {
        // For example, with presets [A, B, C] and C equipped at index 2, removing index 0 leaves
        // [B, C] with the active index at 1, still pointing at C.
        if (get(index).isEmpty()) {
            return;
        }
        presets.remove(index);
        if (active == index) {
            active = -1;
        } else if (active > index) {
            active--;
        }
    }

    /**
     * Moves a preset by {@code delta} positions using {@link PresetRules#move}, dragging the
     * equip marker with it.
     */
    public void move(int index, int delta) {
        // Builds the identity order [0, 1, ..., n-1], lets PresetRules.move reorder it, and
        // rebuilds the list from the returned indices. The active index becomes the new position
        // of the old one. For example, with the result [1, 0, 2], active 0 becomes 1.
        List<Integer> order = new ArrayList<>();
        for (int i = 0; i < presets.size(); i++) {
            order.add(i);
        }
        List<Integer> moved = PresetRules.move(order, index, delta);
        List<Preset> next = new ArrayList<>();
        for (int i : moved) {
            next.add(presets.get(i));
        }
        presets.clear();
        presets.addAll(next);
        if (active >= 0) {
            active = moved.indexOf(active);
        }
    }

    public void setActive(int index) {
        // An out-of-range index unequips instead of leaving the old value in place.
        active = get(index).isPresent() ? index : -1;
    }
}
