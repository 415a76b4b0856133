// Stand-in for FML's net.neoforged.fml.config.ModConfig: one registered config (type, spec, owning mod).
package net.neoforged.fml.config;

import java.util.Locale;

/**
 * Holds no loaded data or file path, unlike FML's ModConfig, which also tracks its loaded config.
 */
public class ModConfig {
    private final Type type;
    private final IConfigSpec spec;
    private final String modId;
    private final String fileName;

    public ModConfig(Type type, IConfigSpec spec, String modId, String fileName) {
        this.type = type;
        this.spec = spec;
        this.modId = modId;
        this.fileName = fileName;
    }

    public ModConfig(Type type, IConfigSpec spec, String modId) {
        this(type, spec, modId, modId + "-" + type.extension() + ".toml");
    }

    public Type getType() { return type; }
    public IConfigSpec getSpec() { return spec; }
    public String getModId() { return modId; }
    public String getFileName() { return fileName; }

    @Override
    public String toString() {
        return "ModConfig[" + fileName + "]";
    }

    public enum Type {
        COMMON,
        CLIENT,
        SERVER,
        STARTUP;

        public String extension() {
            return name().toLowerCase(Locale.ROOT);
        }
    }
}
