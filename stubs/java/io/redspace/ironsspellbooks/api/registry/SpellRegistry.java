// Stand-in for Iron's Spells' io.redspace.ironsspellbooks.api.registry.SpellRegistry: id -> spell registry.
package io.redspace.ironsspellbooks.api.registry;

import io.redspace.ironsspellbooks.api.spells.AbstractSpell;
import io.redspace.ironsspellbooks.api.spells.SimpleSpell;
import io.redspace.ironsspellbooks.api.spells.SpellRarity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.resources.ResourceLocation;

/** Spells in registration order; unknown ids resolve to the {@link #none()} placeholder. */
public final class SpellRegistry {
    private static final AbstractSpell NONE = new SimpleSpell(
            ResourceLocation.fromNamespaceAndPath("irons_spellbooks", "none"), 0, 0, SpellRarity.COMMON, false, null);
    private static final Map<ResourceLocation, AbstractSpell> SPELLS = new LinkedHashMap<>();

    static {
        NONE.setEnabled(false);
    }

    private SpellRegistry() {
    }

    /** Host hook: registers (or replaces) a spell under its id; returns it. */
    public static <T extends AbstractSpell> T register(T spell) {
        if (spell.getSpellResource().equals(NONE.getSpellResource())) {
            throw new IllegalArgumentException("id reserved for the none spell");
        }
        SPELLS.put(spell.getSpellResource(), spell);
        return spell;
    }

    /** Host hook: forgets every registered spell. */
    public static void clear() {
        SPELLS.clear();
    }

    public static AbstractSpell none() {
        return NONE;
    }

    /** The spell with that id, or {@link #none()}. */
    public static AbstractSpell getSpell(@Nullable ResourceLocation id) {
        AbstractSpell s = id == null ? null : SPELLS.get(id);
        return s == null ? NONE : s;
    }

    public static AbstractSpell getSpell(String id) {
        return getSpell(ResourceLocation.tryParse(id));
    }

    /** All registered spells (without none), in registration order. */
    public static Collection<AbstractSpell> getSpells() {
        return Collections.unmodifiableCollection(SPELLS.values());
    }

    public static List<AbstractSpell> getEnabledSpells() {
        List<AbstractSpell> out = new ArrayList<>();
        for (AbstractSpell s : SPELLS.values()) {
            if (s.isEnabled()) {
                out.add(s);
            }
        }
        return out;
    }
}
