// Stand-in for NeoForge's net.neoforged.neoforge.registries.RegisterEvent: mod-bus event during which deferred
// registers create and bind their entries (posted by the host, for one registry or all of them).
package net.neoforged.neoforge.registries;

import javax.annotation.Nullable;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

public class RegisterEvent extends Event implements IModBusEvent {
    @Nullable
    private final ResourceKey<? extends Registry<?>> registryKey;

    /** Registration for every registry at once. */
    public RegisterEvent() {
        this(null);
    }

    /** Registration for one registry (null = all). */
    public RegisterEvent(@Nullable ResourceKey<? extends Registry<?>> registryKey) {
        this.registryKey = registryKey;
    }

    /** The registry being filled, or null when this event covers all registries. */
    @Nullable
    public ResourceKey<? extends Registry<?>> getRegistryKey() {
        return registryKey;
    }

    /** Whether this event fills the given registry. */
    public boolean covers(ResourceKey<? extends Registry<?>> key) {
        return registryKey == null || registryKey.equals(key);
    }
}
