// Stand-in for Iron's Spells' io.redspace.ironsspellbooks.capabilities.magic.SyncedSpellData: per-player synced state (learned spells, selection).
package io.redspace.ironsspellbooks.capabilities.magic;

import io.redspace.ironsspellbooks.api.spells.AbstractSpell;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

import javax.annotation.Nullable;

import net.minecraft.resources.ResourceLocation;

public class SyncedSpellData {
    private final Set<ResourceLocation> learnedSpells = new LinkedHashSet<>();
    @Nullable
    private SpellSelection spellSelection;

    /** The last spell-wheel choice: a selection slot id and the index within it. */
    public record SpellSelection(String equipmentSlot, int index) {
    }

    public void learnSpell(AbstractSpell spell) {
        learnedSpells.add(spell.getSpellResource());
    }

    public void forgetSpell(AbstractSpell spell) {
        learnedSpells.remove(spell.getSpellResource());
    }

    public void forgetAllSpells() {
        learnedSpells.clear();
    }

    public boolean isSpellLearned(AbstractSpell spell) {
        return learnedSpells.contains(spell.getSpellResource());
    }

    public Set<ResourceLocation> getLearnedSpells() {
        return Collections.unmodifiableSet(learnedSpells);
    }

    @Nullable
    public SpellSelection getSpellSelection() {
        return spellSelection;
    }

    public void setSpellSelection(@Nullable SpellSelection selection) {
        this.spellSelection = selection;
    }
}
