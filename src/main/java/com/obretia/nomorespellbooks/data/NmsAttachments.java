/*
 * Declares the per-player data types this mod stores, each registered as a NeoForge attachment
 * under the "nomorespellbooks" namespace. Every type has a default factory, a codec used to save
 * it with the player, and copyOnDeath, so a respawned player keeps it. The static accessors fetch
 * a player's instance. The TYPES register must be registered with the mod event bus before any
 * accessor is used, because the suppliers resolve only after registration.
 */
package com.obretia.nomorespellbooks.data;

import com.mojang.serialization.Codec;
import com.obretia.nomorespellbooks.NoMoreSpellbooks;

import java.util.function.Supplier;

import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.attachment.AttachmentType;
import net.neoforged.neoforge.registries.DeferredRegister;
import net.neoforged.neoforge.registries.NeoForgeRegistries;

/**
 * All persistent per-player data owned by this mod. NeoForge attachments
 * survive death via copyOnDeath.
 */
public final class NmsAttachments {

    /**
     * Every attachment below is added to this one register, and the register's namespace prefixes
     * their ids.
     */
    public static final DeferredRegister<AttachmentType<?>> TYPES =
            DeferredRegister.create(NeoForgeRegistries.ATTACHMENT_TYPES, NoMoreSpellbooks.MODID);

    /**
     * Each supplier is resolved lazily by the accessors below, so the builder lambdas run at
     * registration, not at class load.
     */
    public static final Supplier<AttachmentType<LearnedSpells>> LEARNED =
            TYPES.register("learned_spells", () -> AttachmentType
                    .builder(LearnedSpells::new)
                    .serialize(LearnedSpells.CODEC)
                    .copyOnDeath()
                    .build());

    public static final Supplier<AttachmentType<InstalledSpells>> INSTALLED =
            TYPES.register("installed_spells", () -> AttachmentType
                    .builder(InstalledSpells::new)
                    .serialize(InstalledSpells.CODEC)
                    .copyOnDeath()
                    .build());

    public static final Supplier<AttachmentType<ActiveTask>> TASK =
            TYPES.register("active_task", () -> AttachmentType
                    .builder(ActiveTask::new)
                    .serialize(ActiveTask.CODEC)
                    .copyOnDeath()
                    .build());

    public static final Supplier<AttachmentType<UnpaidLevels>> UNPAID =
            TYPES.register("unpaid_levels", () -> AttachmentType
                    .builder(UnpaidLevels::new)
                    .serialize(UnpaidLevels.CODEC)
                    .copyOnDeath()
                    .build());

    public static final Supplier<AttachmentType<ChosenLevels>> CHOSEN =
            TYPES.register("chosen_levels", () -> AttachmentType
                    .builder(ChosenLevels::new)
                    .serialize(ChosenLevels.CODEC)
                    .copyOnDeath()
                    .build());

    /**
     * A plain flag rather than an object. It defaults to false, and once set to true it persists
     * through saves and deaths.
     */
    public static final Supplier<AttachmentType<Boolean>> SLOTS_INIT =
            TYPES.register("spell_slots_initialized", () -> AttachmentType
                    .builder(() -> Boolean.FALSE)
                    .serialize(Codec.BOOL)
                    .copyOnDeath()
                    .build());

    public static final Supplier<AttachmentType<SpellPresets>> PRESETS =
            TYPES.register("spell_presets", () -> AttachmentType
                    .builder(SpellPresets::new)
                    .serialize(SpellPresets.CODEC)
                    .copyOnDeath()
                    .build());

    /**
     * getData stores and returns the default when the player has none yet, so these accessors
     * never return null. The returned objects are the live stored instances, and mutating them
     * changes the player's data.
     */
    public static LearnedSpells learned(Player p) {
        return p.getData(LEARNED.get());
    }

    public static SpellPresets presets(Player p) {
        return p.getData(PRESETS.get());
    }

    public static InstalledSpells installed(Player p) {
        return p.getData(INSTALLED.get());
    }

    public static UnpaidLevels unpaid(Player p) {
        return p.getData(UNPAID.get());
    }

    public static ChosenLevels chosen(Player p) {
        return p.getData(CHOSEN.get());
    }

    public static boolean slotsInitialized(Player p) {
        // Unboxes the stored Boolean, which is false until markSlotsInitialized has run.
        return p.getData(SLOTS_INIT.get());
    }

    public static void markSlotsInitialized(Player p) {
        // setData is needed here because Boolean is immutable and cannot be changed in place like
        // the other attachments.
        p.setData(SLOTS_INIT.get(), Boolean.TRUE);
    }

    public static ActiveTask task(Player p) {
        return p.getData(TASK.get());
    }

    private NmsAttachments() {
    }
}
