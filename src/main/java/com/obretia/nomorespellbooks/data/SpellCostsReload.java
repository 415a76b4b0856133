/*
 * Runs as a datapack reload listener over the JSON files in the nms_spell_costs directory. On each
 * reload, every file is parsed into SpellCosts, the results are folded into one set, and that set
 * is published through a static field that active() reads from anywhere. Bad entries are logged
 * and counted instead of aborting the reload.
 */
package com.obretia.nomorespellbooks.data;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.obretia.nomorespellbooks.NoMoreSpellbooks;

import java.util.Map;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.SimpleJsonResourceReloadListener;
import net.minecraft.util.profiling.ProfilerFiller;

/**
 * Loads the per-spell slot-cost JSON files from datapacks.
 */
public final class SpellCostsReload extends SimpleJsonResourceReloadListener {

    public static final String DIRECTORY = "nms_spell_costs";

    private static final Gson GSON = new Gson();

    /**
     * Volatile, and only ever replaced with a whole new object, so readers on other threads see
     * either the old set or the new one. It starts as EMPTY, so until the first load every spell
     * costs one slot per level.
     */
    private static volatile SpellCosts active = SpellCosts.EMPTY;

    public static SpellCosts active() {
        return active;
    }

    public SpellCostsReload() {
        super(GSON, DIRECTORY);
    }

    @Override
    protected void apply(Map<ResourceLocation, JsonElement> files, ResourceManager manager,
                         ProfilerFiller profiler) {
        SpellCosts merged = SpellCosts.EMPTY;
        // A one-element array, because the error lambda cannot increment a captured local.
        int[] skipped = {0};
        // later files override earlier ones per spell
        for (Map.Entry<ResourceLocation, JsonElement> file : files.entrySet()) {
            ResourceLocation name = file.getKey();
            merged = merged.merged(SpellCosts.parse(file.getValue(),
                    problem -> {
                        skipped[0]++;
                        NoMoreSpellbooks.LOG.error("Spell cost file {}: skipping {}", name, problem);
                    }));
        }
        // Published only after all files are merged, so readers never observe a partial set.
        active = merged;
        NoMoreSpellbooks.LOG.info("Loaded spell slot costs for {} spell(s) from {} file(s){}",
                merged.view().size(), files.size(),
                skipped[0] == 0 ? "" : " (" + skipped[0] + " entries skipped)");
    }
}
