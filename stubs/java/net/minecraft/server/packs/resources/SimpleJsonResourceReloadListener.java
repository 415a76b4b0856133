// Stand-in for Minecraft's net.minecraft.server.packs.resources.SimpleJsonResourceReloadListener: reads every
// data/<namespace>/<directory>/**/*.json of the datapacks into id -> JSON ("<namespace>:<relative path
// without .json>") and hands the map to apply(); files that aren't valid JSON are logged and skipped.
package net.minecraft.server.packs.resources;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.Strictness;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;

import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.profiling.InactiveProfiler;
import net.minecraft.util.profiling.ProfilerFiller;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class SimpleJsonResourceReloadListener implements PreparableReloadListener {
    private static final Logger LOG = LoggerFactory.getLogger(SimpleJsonResourceReloadListener.class);

    private final Gson gson;
    private final String directory;

    protected SimpleJsonResourceReloadListener(Gson gson, String directory) {
        this.gson = gson;
        this.directory = directory;
    }

    protected abstract void apply(Map<ResourceLocation, JsonElement> files, ResourceManager manager,
                                  ProfilerFiller profiler);

    @Override
    public void reloadFrom(List<Path> datapackRoots) {
        Map<ResourceLocation, JsonElement> files = new LinkedHashMap<>();
        for (Path root : datapackRoots) scan(root, files);
        // Files are read right away on the calling thread, and apply gets an empty
        // ResourceManager; Minecraft reads them in a background prepare step and passes the
        // server's resource manager.
        apply(files, ResourceManager.Empty.INSTANCE, InactiveProfiler.INSTANCE);
    }

    /** Files in sorted path order; a later pack's file with the same id replaces the earlier one. */
    private void scan(Path datapackRoot, Map<ResourceLocation, JsonElement> out) {
        Path data = datapackRoot.resolve("data");
        if (!Files.isDirectory(data)) return;
        try (Stream<Path> namespaces = Files.list(data)) {
            for (Path nsDir : namespaces.sorted().toList()) {
                Path dir = nsDir.resolve(directory);
                if (!Files.isDirectory(dir)) continue;
                String ns = nsDir.getFileName().toString();
                List<Path> jsons;
                try (Stream<Path> walk = Files.walk(dir)) {
                    jsons = new ArrayList<>(walk.filter(p -> Files.isRegularFile(p)
                            && p.getFileName().toString().endsWith(".json")).sorted().toList());
                }
                for (Path file : jsons) {
                    String rel = dir.relativize(file).toString().replace('\\', '/');
                    String path = rel.substring(0, rel.length() - ".json".length());
                    ResourceLocation id = ResourceLocation.tryBuild(ns, path);
                    if (id == null) {
                        LOG.error("Skipping {}: '{}:{}' is not a valid id", file, ns, path);
                        continue;
                    }
                    try (Reader r = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
                        JsonReader reader = new JsonReader(r);
                        reader.setStrictness(Strictness.STRICT);
                        JsonElement json = gson.getAdapter(JsonElement.class).read(reader);
                        if (json == null || reader.peek() != JsonToken.END_DOCUMENT) {
                            throw new JsonParseException("not a single JSON value");
                        }
                        out.remove(id);
                        out.put(id, json);
                    } catch (JsonParseException | IOException | IllegalStateException e) {
                        LOG.error("Couldn't parse data file '{}' from '{}': {}", id, file, String.valueOf(e.getMessage()).lines().findFirst().orElse(""));
                    }
                }
            }
        } catch (IOException e) {
            LOG.error("Couldn't read datapack {}", datapackRoot, e);
        }
    }
}
