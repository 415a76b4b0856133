// Stand-in for Minecraft's net.minecraft.world.entity.LivingEntity: an entity with health and attributes.
package net.minecraft.world.entity;

import java.util.LinkedHashMap;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.core.Holder;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.level.Level;

public abstract class LivingEntity extends Entity {
    private float health = 20f;
    private final Map<Attribute, AttributeInstance> attributes = new LinkedHashMap<>();

    protected LivingEntity(EntityType<? extends LivingEntity> type, Level level) {
        super(type, level);
    }

    public float getHealth() {
        return health;
    }

    public void setHealth(float health) {
        this.health = Math.max(0f, Math.min(getMaxHealth(), health));
    }

    public float getMaxHealth() {
        return 20f;
    }

    public boolean isDeadOrDying() {
        return health <= 0f;
    }

    @Override
    public boolean isAlive() {
        return !isRemoved() && health > 0f;
    }

    // -- attributes --

    /** Whether this entity type has the attribute by default (its instance is made on first use). */
    protected boolean hasDefaultAttribute(Attribute attribute) {
        return false;
    }

    /** This entity's instance of the attribute, or null when it doesn't have it. */
    @Nullable
    public AttributeInstance getAttribute(Holder<Attribute> attribute) {
        Attribute a = attribute.value();
        AttributeInstance inst = attributes.get(a);
        if (inst == null && hasDefaultAttribute(a)) {
            inst = new AttributeInstance(attribute);
            attributes.put(a, inst);
        }
        return inst;
    }

    /** Gives this entity the attribute (no-op when present); returns its instance. */
    public AttributeInstance addAttribute(Holder<Attribute> attribute) {
        return attributes.computeIfAbsent(attribute.value(), a -> new AttributeInstance(attribute));
    }

    /** The attribute's value; throws when the entity doesn't have it (like the game). */
    public double getAttributeValue(Holder<Attribute> attribute) {
        AttributeInstance inst = getAttribute(attribute);
        if (inst == null) throw new IllegalArgumentException("Can't find attribute " + attribute.value());
        return inst.getValue();
    }

    /** The live attribute map (for the host's save/load/copy). */
    public Map<Attribute, AttributeInstance> attributes() {
        return attributes;
    }
}
