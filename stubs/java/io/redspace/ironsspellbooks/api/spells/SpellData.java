// Stand-in for Iron's Spells' io.redspace.ironsspellbooks.api.spells.SpellData: a spell at a level (value type).
package io.redspace.ironsspellbooks.api.spells;

import java.util.Objects;

public class SpellData implements Comparable<SpellData> {
    private final AbstractSpell spell;
    private final int level;
    private final boolean locked;

    public SpellData(AbstractSpell spell, int level, boolean locked) {
        this.spell = Objects.requireNonNull(spell, "spell");
        this.level = level;
        this.locked = locked;
    }

    public SpellData(AbstractSpell spell, int level) {
        this(spell, level, false);
    }

    public AbstractSpell getSpell() {
        return spell;
    }

    public int getLevel() {
        return level;
    }

    public boolean isLocked() {
        return locked;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof SpellData d && d.spell.getSpellResource().equals(spell.getSpellResource())
                && d.level == level && d.locked == locked;
    }

    @Override
    public int hashCode() {
        return Objects.hash(spell.getSpellResource(), level, locked);
    }

    @Override
    public int compareTo(SpellData o) {
        int c = spell.getSpellId().compareTo(o.spell.getSpellId());
        return c != 0 ? c : Integer.compare(level, o.level);
    }

    @Override
    public String toString() {
        return spell.getSpellId() + "@" + level;
    }
}
