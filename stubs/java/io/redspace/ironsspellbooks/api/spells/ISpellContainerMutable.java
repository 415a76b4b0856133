// Stand-in for Iron's Spells' io.redspace.ironsspellbooks.api.spells.ISpellContainerMutable: an editable container copy.
package io.redspace.ironsspellbooks.api.spells;

public interface ISpellContainerMutable extends ISpellContainer {
    /** Puts the spell at the index unless the index is out of range or the spell is already held elsewhere. */
    boolean addSpellAtIndex(AbstractSpell spell, int level, int index, boolean locked);

    /** Puts the spell into the first free slot. */
    boolean addSpell(AbstractSpell spell, int level, boolean locked);

    boolean removeSpellAtIndex(int index);

    boolean removeSpell(AbstractSpell spell);

    void setMaxSpellCount(int maxSpells);

    ISpellContainer toImmutable();
}
