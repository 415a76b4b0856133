// Stand-in for Iron's Spells' io.redspace.ironsspellbooks.api.magic.MagicData: per-entity magic state holder.
package io.redspace.ironsspellbooks.api.magic;

import io.redspace.ironsspellbooks.capabilities.magic.SyncedSpellData;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.world.entity.LivingEntity;

/** One MagicData per entity UUID, so it survives the entity object being replaced (respawn). */
public class MagicData {
    private static final Map<UUID, MagicData> BY_ENTITY = new HashMap<>();

    private final SyncedSpellData syncedData = new SyncedSpellData();
    private float mana;

    public static MagicData getPlayerMagicData(LivingEntity entity) {
        return BY_ENTITY.computeIfAbsent(entity.getUUID(), k -> new MagicData());
    }

    /** Host hook: drops all stored magic data. */
    public static void resetAll() {
        BY_ENTITY.clear();
    }

    public SyncedSpellData getSyncedData() {
        return syncedData;
    }

    public float getMana() {
        return mana;
    }

    public void setMana(float mana) {
        this.mana = mana;
    }
}
