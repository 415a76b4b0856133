// Stand-in for Minecraft's net.minecraft.world.entity.Entity: id, level, position, removal state and
// NeoForge data attachments (getData/setData) of anything in the world.
package net.minecraft.world.entity;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import java.util.function.Supplier;

import javax.annotation.Nullable;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.attachment.AttachmentType;

public abstract class Entity {
    private final EntityType<?> type;
    private Level level;
    private UUID uuid = UUID.randomUUID();
    private double x;
    private double y;
    private double z;
    private boolean removed;
    /** Ticks this entity has lived (the host may advance it). */
    public int tickCount;
    private final Map<AttachmentType<?>, Object> attachments = new LinkedHashMap<>();

    protected Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
    }

    public EntityType<?> getType() {
        return type;
    }

    public Level level() {
        return level;
    }

    /** Moves the entity to another level (its entry in the old level's lists follows it). */
    public void setLevel(Level newLevel) {
        Level old = this.level;
        this.level = newLevel;
        if (old != null && old != newLevel && old.removeEntity(this) && newLevel != null) {
            newLevel.addFreshEntity(this);
        }
    }

    @Nullable
    public MinecraftServer getServer() {
        return level == null ? null : level.getServer();
    }

    public UUID getUUID() {
        return uuid;
    }

    public void setUUID(UUID uuid) {
        this.uuid = Objects.requireNonNull(uuid);
    }

    // -- position --

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }

    public double getZ() {
        return z;
    }

    public void setPos(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public double distanceToSqr(double ox, double oy, double oz) {
        double dx = x - ox, dy = y - oy, dz = z - oz;
        return dx * dx + dy * dy + dz * dz;
    }

    public double distanceToSqr(Entity other) {
        return distanceToSqr(other.x, other.y, other.z);
    }

    // -- names and messages --

    public Component getName() {
        return Component.translatable(type.getDescriptionId());
    }

    public Component getDisplayName() {
        return getName();
    }

    public String getScoreboardName() {
        return uuid.toString();
    }

    public void sendSystemMessage(Component message) {
    }

    // -- life --

    public boolean isAlive() {
        return !removed;
    }

    public boolean isRemoved() {
        return removed;
    }

    /** Removes the entity from the world for good. */
    public void discard() {
        removed = true;
        if (level != null) level.removeEntity(this);
    }

    // -- data attachments --

    /** The stored value, or a new default from the type (which is then stored). */
    @SuppressWarnings("unchecked")
    public <T> T getData(AttachmentType<T> type) {
        Object v = attachments.get(type);
        if (v == null) {
            v = type.create();
            attachments.put(type, v);
        }
        return (T) v;
    }

    public <T> T getData(Supplier<AttachmentType<T>> type) {
        return getData(type.get());
    }

    /** Stores the value; returns the previous one (or null). */
    @Nullable
    @SuppressWarnings("unchecked")
    public <T> T setData(AttachmentType<T> type, T value) {
        return (T) attachments.put(type, Objects.requireNonNull(value));
    }

    public boolean hasData(AttachmentType<?> type) {
        return attachments.containsKey(type);
    }

    @Nullable
    @SuppressWarnings("unchecked")
    public <T> T removeData(AttachmentType<T> type) {
        return (T) attachments.remove(type);
    }

    /** The live attachment map (for the host's save/load/copy). */
    public Map<AttachmentType<?>, Object> attachments() {
        return attachments;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "['" + getName().getString() + "', " + level + ", x=" + x
                + ", y=" + y + ", z=" + z + "]";
    }
}
