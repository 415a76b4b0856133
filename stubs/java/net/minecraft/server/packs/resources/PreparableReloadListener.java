// Stand-in for Minecraft's net.minecraft.server.packs.resources.PreparableReloadListener: something that
// reloads from the datapacks. reloadFrom is the stand-in's hook: the host calls it with a datapack folder.
package net.minecraft.server.packs.resources;

import java.nio.file.Path;
import java.util.List;

public interface PreparableReloadListener {
    /** Reloads from one datapack folder (the one holding {@code data/}). */
    default void reloadFrom(Path datapackRoot) {
        reloadFrom(List.of(datapackRoot));
    }

    /** Reloads from several datapack folders; later ones override earlier ones. */
    void reloadFrom(List<Path> datapackRoots);

    default String getName() {
        return getClass().getSimpleName();
    }
}
