// Stand-in for Minecraft's net.minecraft.core.Registry: only the type, so registry keys can be typed.
package net.minecraft.core;

import net.minecraft.resources.ResourceKey;

public interface Registry<T> {
    ResourceKey<? extends Registry<T>> key();
}
