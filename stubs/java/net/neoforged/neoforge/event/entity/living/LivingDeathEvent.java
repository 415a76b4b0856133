// Stand-in for NeoForge's net.neoforged.neoforge.event.entity.living.LivingDeathEvent: a living entity is
// about to die; canceling prevents the death.
package net.neoforged.neoforge.event.entity.living;

import net.minecraft.world.entity.LivingEntity;
import net.neoforged.bus.api.ICancellableEvent;

public class LivingDeathEvent extends LivingEvent implements ICancellableEvent {
    public LivingDeathEvent(LivingEntity entity) {
        super(entity);
    }
}
