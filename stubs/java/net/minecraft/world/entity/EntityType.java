// Stand-in for Minecraft's net.minecraft.world.entity.EntityType: a kind of entity, by id.
package net.minecraft.world.entity;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;

public final class EntityType<T extends Entity> {
    public static final EntityType<Player> PLAYER = new EntityType<>(ResourceLocation.withDefaultNamespace("player"));
    public static final EntityType<ItemEntity> ITEM = new EntityType<>(ResourceLocation.withDefaultNamespace("item"));

    private final ResourceLocation id;

    /**
     * Only an id here; Minecraft's entity types also carry a factory, size and category.
     */
    public EntityType(ResourceLocation id) {
        this.id = id;
    }

    public ResourceLocation getId() {
        return id;
    }

    /** "entity.namespace.path". */
    public String getDescriptionId() {
        return id.toLanguageKey("entity");
    }

    @Override
    public String toString() {
        return id.toString();
    }
}
