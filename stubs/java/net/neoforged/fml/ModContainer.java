// Stand-in for FML's net.neoforged.fml.ModContainer: one loaded mod with its own event bus and configs.
package net.neoforged.fml;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.config.IConfigSpec;
import net.neoforged.fml.config.ModConfig;

public class ModContainer {
    private final String modId;
    private final IEventBus eventBus = BusBuilder.builder().build();
    private final List<ModConfig> configs = new ArrayList<>();

    public ModContainer(String modId) {
        this.modId = modId;
    }

    public String getModId() { return modId; }

    /** The mod bus: the host posts lifecycle and registry events here. */
    public IEventBus getEventBus() { return eventBus; }

    /** Registers and immediately loads a config (its values become readable). */
    public void registerConfig(ModConfig.Type type, IConfigSpec spec) {
        addConfig(new ModConfig(type, spec, modId));
    }

    public void registerConfig(ModConfig.Type type, IConfigSpec spec, String fileName) {
        addConfig(new ModConfig(type, spec, modId, fileName));
    }

    private void addConfig(ModConfig config) {
        for (ModConfig c : configs) {
            if (c.getFileName().equals(config.getFileName())) {
                throw new IllegalStateException("Config file " + config.getFileName() + " already registered by " + modId);
            }
        }
        configs.add(config);
        config.getSpec().acceptConfig(config);
    }

    public List<ModConfig> getConfigs() {
        return Collections.unmodifiableList(configs);
    }
}
