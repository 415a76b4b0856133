/*
 * Keeps a player's installed spells as an ordered, mutable list and lets callers add, update, drop
 * or reorder entries by spell id. entries() and copy() hand out copies, so changes to those don't
 * reach this list, and the codec saves it as a plain list in order.
 */
package com.obretia.nomorespellbooks.data;

import com.mojang.serialization.Codec;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.minecraft.resources.ResourceLocation;

/** The spells installed by this player (ordered). */
public final class InstalledSpells {
    public static final Codec<InstalledSpells> CODEC =
            InstalledEntry.CODEC.listOf().xmap(InstalledSpells::new, s -> s.entries);

    private final List<InstalledEntry> entries;

    public InstalledSpells() {
        this.entries = new ArrayList<>();
    }

    public InstalledSpells(List<InstalledEntry> entries) {
        this.entries = new ArrayList<>(entries);
    }

    /** Immutable copy, in order. */
    public List<InstalledEntry> entries() {
        return List.copyOf(entries);
    }

    public Optional<InstalledEntry> find(ResourceLocation spellId) {
        return entries.stream().filter(e -> e.spellId().equals(spellId)).findFirst();
    }

    /** Add or update a spell (preserving its position if already present). */
    public void put(ResourceLocation spellId, int level) {
        // A linear scan replaces the matching entry in place, so an updated spell keeps its slot:
        // [a:1, b:2] with put(a, 3) gives [a:3, b:2].
        for (int i = 0; i < entries.size(); i++) {
            if (entries.get(i).spellId().equals(spellId)) {
                entries.set(i, new InstalledEntry(spellId, level));
                return;
            }
        }
        entries.add(new InstalledEntry(spellId, level));
    }

    public void remove(ResourceLocation spellId) {
        // Drops every entry with this id, not just the first.
        entries.removeIf(e -> e.spellId().equals(spellId));
    }

    public void clear() {
        entries.clear();
    }

    /** Reorder to match {@code order} (spells not listed keep their relative order at the end). */
    public void reorder(List<ResourceLocation> order) {
        // The first pass follows order, skipping ids that aren't installed and ids already taken;
        // the second appends the rest in their current order: entries [a, b, c] with order [c, x,
        // c] give [c, a, b].
        List<InstalledEntry> reordered = new ArrayList<>();
        for (ResourceLocation id : order) {
            find(id).ifPresent(e -> {
                if (reordered.stream().noneMatch(x -> x.spellId().equals(id))) reordered.add(e);
            });
        }
        for (InstalledEntry e : entries) {
            if (reordered.stream().noneMatch(x -> x.spellId().equals(e.spellId()))) reordered.add(e);
        }
        entries.clear();
        entries.addAll(reordered);
    }

    public InstalledSpells copy() {
        return new InstalledSpells(entries);
    }
}
