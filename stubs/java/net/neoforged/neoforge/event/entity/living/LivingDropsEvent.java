// Stand-in for NeoForge's net.neoforged.neoforge.event.entity.living.LivingDropsEvent: the item entities a
// dying entity is about to drop (mutable); canceling drops nothing.
package net.neoforged.neoforge.event.entity.living;

import java.util.Collection;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.neoforged.bus.api.ICancellableEvent;

public class LivingDropsEvent extends LivingEvent implements ICancellableEvent {
    private final Collection<ItemEntity> drops;
    private final boolean recentlyHit;

    public LivingDropsEvent(LivingEntity entity, Collection<ItemEntity> drops, boolean recentlyHit) {
        super(entity);
        this.drops = drops;
        this.recentlyHit = recentlyHit;
    }

    /** The live drop collection; listeners may remove or add entries. */
    public Collection<ItemEntity> getDrops() {
        return drops;
    }

    public boolean isRecentlyHit() {
        return recentlyHit;
    }
}
