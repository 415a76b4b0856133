// Stand-in for NeoForge's net.neoforged.neoforge.registries.DeferredRegister: collects named entry factories
// for one registry and creates/binds them when RegisterEvent fires on the mod bus.
package net.neoforged.neoforge.registries;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Supplier;

import javax.annotation.Nullable;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.bus.api.IEventBus;

public class DeferredRegister<T> {
    /** Every registered value, by entry id (all registries), filled as entries resolve. */
    public static final Map<ResourceLocation, Object> ALL_ENTRIES = new LinkedHashMap<>();
    /** Registered values per registry: registry id -> (entry id -> value). */
    public static final Map<ResourceLocation, Map<ResourceLocation, Object>> BY_REGISTRY = new LinkedHashMap<>();

    private final ResourceKey<? extends Registry<T>> registryKey;
    private final String namespace;
    private final Map<DeferredHolder<T, ? extends T>, Supplier<? extends T>> entries = new LinkedHashMap<>();
    private boolean seenRegisterEvent;
    private boolean registeredEventBus;

    protected DeferredRegister(ResourceKey<? extends Registry<T>> registryKey, String namespace) {
        this.registryKey = registryKey;
        this.namespace = namespace;
    }

    public static <T> DeferredRegister<T> create(ResourceKey<? extends Registry<T>> key, String namespace) {
        return new DeferredRegister<>(key, namespace);
    }

    public static <T> DeferredRegister<T> create(Registry<T> registry, String namespace) {
        return new DeferredRegister<>(registry.key(), namespace);
    }

    /** The registered value with this id in the given registry, or null. */
    @Nullable
    @SuppressWarnings("unchecked")
    public static <T> T lookup(ResourceKey<? extends Registry<T>> registry, ResourceLocation id) {
        Map<ResourceLocation, Object> m = BY_REGISTRY.get(registry.location());
        return m == null ? null : (T) m.get(id);
    }

    /** Adds an entry "namespace:name"; its supplier runs when RegisterEvent fires. */
    public <I extends T> DeferredHolder<T, I> register(String name, Supplier<? extends I> sup) {
        if (seenRegisterEvent) {
            throw new IllegalStateException("Cannot register new entries to DeferredRegister after RegisterEvent has been fired.");
        }
        ResourceLocation id = ResourceLocation.fromNamespaceAndPath(namespace, name);
        DeferredHolder<T, I> holder = new DeferredHolder<>(id);
        if (entries.putIfAbsent(holder, sup) != null) {
            throw new IllegalArgumentException("Duplicate registration " + name);
        }
        return holder;
    }

    /** Hooks this register onto the mod bus so it resolves on RegisterEvent. */
    public void register(IEventBus bus) {
        if (registeredEventBus) {
            throw new IllegalStateException("Cannot register DeferredRegister to more than one event bus.");
        }
        registeredEventBus = true;
        bus.addListener(RegisterEvent.class, this::addEntries);
    }

    @SuppressWarnings("unchecked")
    private void addEntries(RegisterEvent event) {
        // A RegisterEvent with no registry key counts as covering this register; in NeoForge each
        // RegisterEvent names a single registry.
        if (seenRegisterEvent || !event.covers(registryKey)) {
            return;
        }
        seenRegisterEvent = true;
        // Values go into this stub's static maps, which lookup also reads; NeoForge's
        // DeferredRegister has no such maps and instead puts each value into the game's own
        // registry during RegisterEvent.
        Map<ResourceLocation, Object> registry = BY_REGISTRY.computeIfAbsent(registryKey.location(), k -> new LinkedHashMap<>());
        for (Map.Entry<DeferredHolder<T, ? extends T>, Supplier<? extends T>> e : entries.entrySet()) {
            DeferredHolder<T, T> holder = (DeferredHolder<T, T>) e.getKey();
            T value = e.getValue().get();
            if (value == null) {
                throw new NullPointerException("Supplier for " + holder.getId() + " returned null");
            }
            if (registry.containsKey(holder.getId())) {
                throw new IllegalStateException("Duplicate registry entry " + holder.getId() + " in " + registryKey.location());
            }
            holder.bind(value);
            registry.put(holder.getId(), value);
            ALL_ENTRIES.put(holder.getId(), value);
        }
    }

    public Collection<DeferredHolder<T, ? extends T>> getEntries() {
        return Collections.unmodifiableSet(entries.keySet());
    }

    public ResourceKey<? extends Registry<T>> getRegistryKey() {
        return registryKey;
    }

    public String getNamespace() {
        return namespace;
    }
}
