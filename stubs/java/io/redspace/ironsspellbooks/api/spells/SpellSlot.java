// Stand-in for Iron's Spells' io.redspace.ironsspellbooks.api.spells.SpellSlot: a spell in a container slot.
package io.redspace.ironsspellbooks.api.spells;

public record SpellSlot(SpellData spellData, int index) {
    public static SpellSlot of(SpellData data, int index) {
        return new SpellSlot(data, index);
    }

    public AbstractSpell getSpell() {
        return spellData.getSpell();
    }

    public int getLevel() {
        return spellData.getLevel();
    }
}
