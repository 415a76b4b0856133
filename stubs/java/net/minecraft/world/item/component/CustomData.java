// Stand-in for Minecraft's net.minecraft.world.item.component.CustomData: an immutable wrapper around a
// CompoundTag stored on an item stack (copied in and out).
package net.minecraft.world.item.component;

import com.google.gson.JsonObject;

import java.util.function.Consumer;

import net.minecraft.core.component.DataComponentType;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.ItemStack;

public final class CustomData {
    public static final CustomData EMPTY = new CustomData(new CompoundTag());

    private final CompoundTag tag;

    private CustomData(CompoundTag tag) {
        this.tag = tag;
    }

    public static CustomData of(CompoundTag tag) {
        return new CustomData(tag.copy());
    }

    /** Extra: from JSON (objects become nested tags). */
    public static CustomData of(JsonObject json) {
        return new CustomData(CompoundTag.fromJson(json));
    }

    /** Runs {@code change} on a copy of the stack's tag and stores the result (removing it when empty). */
    public static void update(DataComponentType<CustomData> type, ItemStack stack, Consumer<CompoundTag> change) {
        CompoundTag t = stack.getOrDefault(type, EMPTY).copyTag();
        change.accept(t);
        set(type, stack, t);
    }

    public static void set(DataComponentType<CustomData> type, ItemStack stack, CompoundTag tag) {
        if (tag.isEmpty()) stack.remove(type);
        else stack.set(type, of(tag));
    }

    public CustomData update(Consumer<CompoundTag> change) {
        CompoundTag t = copyTag();
        change.accept(t);
        return new CustomData(t);
    }

    public CompoundTag copyTag() {
        return tag.copy();
    }

    /** Extra: the data as JSON. */
    public JsonObject copyJson() {
        return tag.toJson();
    }

    public boolean contains(String key) {
        return tag.contains(key);
    }

    public boolean isEmpty() {
        return tag.isEmpty();
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof CustomData d && d.tag.equals(tag);
    }

    @Override
    public int hashCode() {
        return tag.hashCode();
    }

    @Override
    public String toString() {
        return tag.toString();
    }
}
