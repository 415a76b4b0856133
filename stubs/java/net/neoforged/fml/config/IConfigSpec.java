// Stand-in for FML's net.neoforged.fml.config.IConfigSpec: a config definition a ModConfig wraps.
package net.neoforged.fml.config;

import javax.annotation.Nullable;

public interface IConfigSpec {
    /** True when the spec defines no values. */
    boolean isEmpty();

    /** Called with the config that now backs this spec (null = unloaded); values can be read once loaded. */
    void acceptConfig(@Nullable ModConfig config);
}
