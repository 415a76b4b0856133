// Stand-in for NeoForge's net.neoforged.neoforge.event.entity.EntityAttributeModificationEvent: mod-bus
// event where mods add attributes to existing entity types; player attributes go to Player.addDefaultAttribute.
package net.neoforged.neoforge.event.entity;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.Holder;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.player.Player;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

public class EntityAttributeModificationEvent extends Event implements IModBusEvent {
    private final Map<EntityType<?>, List<Holder<Attribute>>> added = new LinkedHashMap<>();

    public EntityAttributeModificationEvent() {}

    public void add(EntityType<?> entityType, Holder<Attribute> attribute) {
        added.computeIfAbsent(entityType, t -> new ArrayList<>()).add(attribute);
        if (entityType == EntityType.PLAYER) {
            Player.addDefaultAttribute(attribute);
        }
    }

    /** Everything added during this event, per entity type. */
    public Map<EntityType<?>, List<Holder<Attribute>>> getAdded() {
        return added;
    }
}
