// Stand-in for Iron's Spells' io.redspace.ironsspellbooks.registries.ComponentRegistry: Iron's item data components.
package io.redspace.ironsspellbooks.registries;

import io.redspace.ironsspellbooks.api.spells.ISpellContainer;

import net.minecraft.core.component.DataComponentType;

public final class ComponentRegistry {
    /** The spells a stack (scroll, spellbook) holds. */
    public static final DataComponentType<ISpellContainer> SPELL_CONTAINER =
            DataComponentType.<ISpellContainer>builder().name("irons_spellbooks:spell_container").build();

    private ComponentRegistry() {
    }
}
