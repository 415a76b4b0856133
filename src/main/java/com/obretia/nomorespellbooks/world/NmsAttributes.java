/*
 * Registers a per-player spell-slot attribute through a deferred register and attaches it to
 * players when the entity attribute modification event fires; the holder only resolves once the
 * register has run.
 */
package com.obretia.nomorespellbooks.world;

import com.obretia.nomorespellbooks.NoMoreSpellbooks;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.RangedAttribute;
import net.neoforged.neoforge.event.entity.EntityAttributeModificationEvent;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class NmsAttributes {

    private NmsAttributes() {}

    public static final DeferredRegister<Attribute> ATTRIBUTES =
            DeferredRegister.create(Registries.ATTRIBUTE, NoMoreSpellbooks.MODID);

    /**
     * Defaults to 0 and is bounded to 0–1024; it is syncable, so the client sees the server's
     * value.
     */
    public static final DeferredHolder<Attribute, Attribute> SPELL_SLOTS = ATTRIBUTES
            .register("spell_slots", () ->
                    new RangedAttribute("attribute.nomorespellbooks.spell_slots", 0.0, 0.0, 1024.0)
                            .setSyncable(true));

    public static void onAttributeModify(EntityAttributeModificationEvent e) {
        e.add(EntityType.PLAYER, SPELL_SLOTS);
    }
}
