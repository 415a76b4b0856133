// Stand-in for Minecraft's net.minecraft.server.packs.resources.ResourceManager: the loaded packs' files.
// Nothing reads from it here; listeners get their files from SimpleJsonResourceReloadListener.reloadFrom.
package net.minecraft.server.packs.resources;

public interface ResourceManager {
    enum Empty implements ResourceManager {
        INSTANCE
    }
}
