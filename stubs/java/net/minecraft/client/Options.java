// Stand-in for Minecraft's net.minecraft.client.Options: only the key-mapping list.
package net.minecraft.client;

public class Options {
    /** Registered mappings (NeoForge's RegisterKeyMappingsEvent appends here). */
    public KeyMapping[] keyMappings = new KeyMapping[0];
}
