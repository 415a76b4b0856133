// Stand-in for Iron's Spells' io.redspace.ironsspellbooks.capabilities.magic.SpellContainer: the container implementation.
package io.redspace.ironsspellbooks.capabilities.magic;

import io.redspace.ironsspellbooks.api.spells.AbstractSpell;
import io.redspace.ironsspellbooks.api.spells.ISpellContainer;
import io.redspace.ironsspellbooks.api.spells.ISpellContainerMutable;
import io.redspace.ironsspellbooks.api.spells.SpellData;
import io.redspace.ironsspellbooks.api.spells.SpellSlot;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.annotation.Nullable;

/**
 * Slot array + flags. Instances handed out through {@link ISpellContainer#create} / toImmutable are never
 * changed afterwards (edits go through {@link #mutableCopy()}), so stacks can share them.
 */
public class SpellContainer implements ISpellContainerMutable {
    private SpellSlot[] slots;
    private final boolean spellWheel;
    private final boolean mustEquip;

    public SpellContainer(int maxSpells, boolean spellWheel, boolean mustEquip) {
        this.slots = new SpellSlot[Math.max(0, maxSpells)];
        this.spellWheel = spellWheel;
        this.mustEquip = mustEquip;
    }

    private SpellContainer(SpellSlot[] slots, boolean spellWheel, boolean mustEquip) {
        this.slots = slots.clone();
        this.spellWheel = spellWheel;
        this.mustEquip = mustEquip;
    }

    @Override
    public int getMaxSpellCount() {
        return slots.length;
    }

    @Override
    public int getActiveSpellCount() {
        return getActiveSpells().size();
    }

    @Override
    public boolean isEmpty() {
        return getActiveSpellCount() == 0;
    }

    @Override
    public SpellSlot[] getAllSpells() {
        return slots.clone();
    }

    @Override
    public List<SpellSlot> getActiveSpells() {
        List<SpellSlot> out = new ArrayList<>();
        for (SpellSlot s : slots) {
            if (s != null) {
                out.add(s);
            }
        }
        return out;
    }

    @Override
    @Nullable
    public SpellData getSpellAtIndex(int index) {
        return index >= 0 && index < slots.length && slots[index] != null ? slots[index].spellData() : null;
    }

    @Override
    public int getIndexForSpell(AbstractSpell spell) {
        for (int i = 0; i < slots.length; i++) {
            if (slots[i] != null && slots[i].getSpell().getSpellResource().equals(spell.getSpellResource())) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public boolean spellWheel() {
        return spellWheel;
    }

    @Override
    public boolean mustEquip() {
        return mustEquip;
    }

    @Override
    public ISpellContainerMutable mutableCopy() {
        return new SpellContainer(slots, spellWheel, mustEquip);
    }

    @Override
    public boolean addSpellAtIndex(AbstractSpell spell, int level, int index, boolean locked) {
        if (index < 0 || index >= slots.length) {
            return false;
        }
        int existing = getIndexForSpell(spell);
        if (existing >= 0 && existing != index) {
            return false;
        }
        slots[index] = new SpellSlot(new SpellData(spell, level, locked), index);
        return true;
    }

    @Override
    public boolean addSpell(AbstractSpell spell, int level, boolean locked) {
        for (int i = 0; i < slots.length; i++) {
            if (slots[i] == null) {
                return addSpellAtIndex(spell, level, i, locked);
            }
        }
        return false;
    }

    @Override
    public boolean removeSpellAtIndex(int index) {
        if (index < 0 || index >= slots.length || slots[index] == null) {
            return false;
        }
        slots[index] = null;
        return true;
    }

    @Override
    public boolean removeSpell(AbstractSpell spell) {
        return removeSpellAtIndex(getIndexForSpell(spell));
    }

    @Override
    public void setMaxSpellCount(int maxSpells) {
        slots = Arrays.copyOf(slots, Math.max(0, maxSpells));
    }

    @Override
    public ISpellContainer toImmutable() {
        return new SpellContainer(slots, spellWheel, mustEquip);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof SpellContainer c && c.spellWheel == spellWheel && c.mustEquip == mustEquip
                && Arrays.equals(c.slots, slots);
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(slots) * 31 + (spellWheel ? 2 : 0) + (mustEquip ? 1 : 0);
    }

    @Override
    public String toString() {
        return "SpellContainer" + getActiveSpells();
    }
}
