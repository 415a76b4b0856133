/*
 * Declares the mod's two configuration specs and exposes their values through static getters. The
 * first static block builds the common spec: scroll consumption, ink refund, slot limits and the
 * features section. The second builds the client spec, which holds only the UI style. Each spec
 * must be registered with the mod container before its getters are read. Every getter queries the
 * live config value on each call and caches nothing, so a reloaded file takes effect at once.
 */
package com.obretia.nomorespellbooks;

import net.neoforged.neoforge.common.ModConfigSpec;

/** Mod configuration: behaviour toggles (common config) and the codex UI style (client config). */
public final class Config {

    /**
     * Common-side spec, registered as COMMON by the mod entry point; a reload of this spec
     * triggers the settings push to online players.
     */
    public static final ModConfigSpec SPEC;

    private static final ModConfigSpec.BooleanValue CONSUME_SCROLL;
    private static final ModConfigSpec.BooleanValue REFUND_INK;
    private static final ModConfigSpec.BooleanValue ENABLE_SLOTS;
    private static final ModConfigSpec.IntValue DEFAULT_SLOTS;
    private static final ModConfigSpec.BooleanValue ALLOW_UNLEARN;
    private static final ModConfigSpec.BooleanValue ALLOW_TEACHING;

    static {
        // Each builder call records a key and returns the handle stored in the matching field, so
        // the definition order here sets the key order in the file.
        ModConfigSpec.Builder b = new ModConfigSpec.Builder();
        CONSUME_SCROLL = b.comment("Consume one scroll when learning a spell through the UI.")
                .define("consumeScrollOnLearn", true);
        REFUND_INK = b.comment(
                "Refund scroll-crafting ink when a spell is unlearned.",
                "The ink tier is the spell's rarity at half the level it was learned at.")
                .define("refundInkOnUnlearn", true);
        ENABLE_SLOTS = b.comment(
                "Limit installed spells by spell slots.",
                "Each spell costs slots (1 unless a datapack's nms_spell_costs table says otherwise) and",
                "a player's budget is their nomorespellbooks:spell_slots attribute.",
                "false = no limit at all; the attribute and the cost table are ignored.")
                .define("enableSpellSlots", false);
        // Bounded to 0..1024 with default 10; it is read only when a player's slot attribute is
        // seeded at first login.
        DEFAULT_SLOTS = b.comment(
                "Spell slots a player starts with: written to their spell_slots attribute base the first",
                "time they join. Later changes only affect players who have not joined yet; use",
                "/attribute <player> nomorespellbooks:spell_slots base set <n> for existing players.")
                .defineInRange("defaultSpellSlots", 10, 0, 1024);
        // push opens a "features" section, so the next two keys are nested under it; the matching
        // pop must come before any further top-level key and before build.
        b.comment("Switch codex features off for every world on this server or pack.").push("features");
        ALLOW_UNLEARN = b.comment(
                "Players can forget a learned spell (the Unlearn button and the self form of",
                "/nomorespellbooks_unlearn). Ops can still use the command either way.")
                .define("allowUnlearn", true);
        ALLOW_TEACHING = b.comment(
                "Players can teach spells to each other. false hides the Teach tab in every world,",
                "whatever the nmsSpellTeachEnabled game rule says.")
                .define("allowTeaching", true);
        b.pop();
        SPEC = b.build();
    }

    public static boolean consumeScrollOnLearn() { return CONSUME_SCROLL.get(); }
    public static boolean refundInkOnUnlearn() { return REFUND_INK.get(); }
    public static boolean enableSpellSlots() { return ENABLE_SLOTS.get(); }
    public static int defaultSpellSlots() { return DEFAULT_SLOTS.get(); }
    public static boolean allowUnlearn() { return ALLOW_UNLEARN.get(); }
    public static boolean allowTeaching() { return ALLOW_TEACHING.get(); }

    /**
     * Client-only spec, so each player picks a UI style for themselves, apart from the server's
     * common settings.
     */
    public static final ModConfigSpec CLIENT_SPEC;

    private static final ModConfigSpec.IntValue UI_STYLE;

    static {
        ModConfigSpec.Builder b = new ModConfigSpec.Builder();
        UI_STYLE = b.comment("Which Spell Codex UI to show.",
                        "0 = default (Tensura style)",
                        "1 = Minecraft style (book)")
                .defineInRange("uiStyle", 0, 0, 1);
        CLIENT_SPEC = b.build();
    }

    /** 0 = default Tensura UI, 1 = vanilla-style book UI. */
    public static int uiStyle() {
        int v = UI_STYLE.get();
        // Any value other than 0 or 1 falls back to 0, e.g. a stored 1 gives the book UI, while 0
        // or anything else gives the default UI.
        return (v == 0 || v == 1) ? v : 0;
    }

    private Config() {}
}
