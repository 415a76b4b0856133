package com.obretia.nomorespellbooks.data;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.JsonOps;
import com.obretia.nomorespellbooks.NoMoreSpellbooks;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.SimpleJsonResourceReloadListener;
import net.minecraft.util.profiling.ProfilerFiller;

/**
 * Loads per-spell learn/install times from {@code data/<namespace>/nms_spell_times/*.json}.
 * Each file is a {@link SpellTimes} object (a {@code values} map). Every file matching the
 * directory is read and merged; malformed files are skipped and logged.
 */
public final class SpellTimesReload extends SimpleJsonResourceReloadListener {
    public static final String DIRECTORY = "nms_spell_times";

    private static final Gson GSON = new Gson();
    /**
     * Replaced as one reference once the merge is complete, so readers see either the old or the
     * new set, never a partial one.
     */
    private static volatile SpellTimes active = SpellTimes.EMPTY;

    /** The merged times from the last data (re)load; empty until datapacks are loaded. */
    public static SpellTimes active() {
        return active;
    }

    public SpellTimesReload() {
        super(GSON, DIRECTORY);
    }

    @Override
    protected void apply(Map<ResourceLocation, JsonElement> files, ResourceManager manager, ProfilerFiller profiler) {
        // Starts from EMPTY, so spells dropped from datapacks lose their override on reload; if
        // every file fails, the result is empty, not the previous set.
        SpellTimes merged = SpellTimes.EMPTY;
        List<ResourceLocation> failed = new ArrayList<>();
        for (var file : files.entrySet()) {
            // Which file wins for a shared spell follows the iteration order of files.
            DataResult<SpellTimes> parsed = SpellTimes.CODEC.parse(JsonOps.INSTANCE, file.getValue());
            // Present only on a fully successful parse; a bad file is skipped while the others
            // still apply.
            if (parsed.result().isPresent()) {
                merged = merged.merged(parsed.result().get());
            } else {
                failed.add(file.getKey());
                NoMoreSpellbooks.LOG.error("Skipping malformed spell-time file {}: {}",
                        file.getKey(), parsed.error().map(e -> e.message()).orElse("unknown error"));
            }
        }
        active = merged;
        // The file count excludes skipped files; the spell count is of distinct spells after
        // merging.
        NoMoreSpellbooks.LOG.info("Loaded spell learn times for {} spell(s) from {} file(s){}", merged.view().size(),
                files.size() - failed.size(), failed.isEmpty() ? "" : " (" + failed.size() + " skipped)");
    }
}
