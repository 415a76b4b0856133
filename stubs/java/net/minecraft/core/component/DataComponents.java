// Stand-in for Minecraft's net.minecraft.core.component.DataComponents: the vanilla item-stack data kinds used here.
package net.minecraft.core.component;

import net.minecraft.network.chat.Component;
import net.minecraft.world.item.component.CustomData;

public final class DataComponents {
    /** Free-form tag data (a CompoundTag wrapped in CustomData). */
    public static final DataComponentType<CustomData> CUSTOM_DATA =
            DataComponentType.<CustomData>builder().name("minecraft:custom_data").build();
    /** A renamed stack's name, shown by getHoverName. */
    public static final DataComponentType<Component> CUSTOM_NAME =
            DataComponentType.<Component>builder().name("minecraft:custom_name").build();
    public static final DataComponentType<Integer> MAX_STACK_SIZE =
            DataComponentType.<Integer>builder().name("minecraft:max_stack_size").build();

    private DataComponents() {}
}
