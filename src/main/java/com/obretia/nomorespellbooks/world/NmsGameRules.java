/*
 * Registers the spell learning, install, teaching and preset-swap game rules once, and exposes
 * per-level getters that fall back to hard-coded defaults when the level, the key or the lookup is
 * missing. Every rule's change callback rebroadcasts the settings to all players through
 * NmsSettings, so clients stay in step whenever a rule is edited. Integer getters clamp negative
 * values to zero, and teaching also requires the config switch.
 */
package com.obretia.nomorespellbooks.world;

import com.obretia.nomorespellbooks.Config;
import com.obretia.nomorespellbooks.network.NmsSettings;

import javax.annotation.Nullable;

import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.Level;

public final class NmsGameRules {

    private NmsGameRules() {}

    // Null until register() has run.
    public static GameRules.Key<GameRules.BooleanValue> LEARN_TAKES_TIME;
    public static GameRules.Key<GameRules.IntegerValue> LEARN_TIME_TICKS;
    public static GameRules.Key<GameRules.IntegerValue> LEARN_TIME_PER_LEVEL;

    public static GameRules.Key<GameRules.BooleanValue> INSTALL_TAKES_TIME;
    public static GameRules.Key<GameRules.IntegerValue> INSTALL_TIME_TICKS;

    public static GameRules.Key<GameRules.BooleanValue> TEACH_ENABLED;
    public static GameRules.Key<GameRules.IntegerValue> TEACH_RANGE;
    public static GameRules.Key<GameRules.BooleanValue> TEACH_LOCKS_CODEX;
    public static GameRules.Key<GameRules.BooleanValue> PRESET_SWAP_TAKES_TIME;

    /**
     * Repeat calls are harmless because the first key acts as the guard, so a second call returns
     * before GameRules.register sees the same names again. The defaults here must match the
     * fallbacks in the getters below, since those fallbacks apply before registration or when
     * there is no level.
     */
    public static void register() {
        if (LEARN_TAKES_TIME != null) return;
        LEARN_TAKES_TIME = GameRules.register("nmsSpellLearnTakesTime", GameRules.Category.PLAYER,
                GameRules.BooleanValue.create(false, (server, v) -> broadcast(server)));
        LEARN_TIME_TICKS = GameRules.register("nmsSpellLearnTimeTicks", GameRules.Category.PLAYER,
                GameRules.IntegerValue.create(400, (server, v) -> broadcast(server)));
        LEARN_TIME_PER_LEVEL = GameRules.register("nmsSpellLearnTimeTicksPerLevel", GameRules.Category.PLAYER,
                GameRules.IntegerValue.create(200, (server, v) -> broadcast(server)));
        INSTALL_TAKES_TIME = GameRules.register("nmsSpellInstallTakesTime", GameRules.Category.PLAYER,
                GameRules.BooleanValue.create(false, (server, v) -> broadcast(server)));
        INSTALL_TIME_TICKS = GameRules.register("nmsSpellInstallTimeTicks", GameRules.Category.PLAYER,
                GameRules.IntegerValue.create(100, (server, v) -> broadcast(server)));
        TEACH_ENABLED = GameRules.register("nmsSpellTeachEnabled", GameRules.Category.PLAYER,
                GameRules.BooleanValue.create(true, (server, v) -> broadcast(server)));
        TEACH_RANGE = GameRules.register("nmsSpellTeachRange", GameRules.Category.PLAYER,
                GameRules.IntegerValue.create(8, (server, v) -> broadcast(server)));
        TEACH_LOCKS_CODEX = GameRules.register("nmsSpellTeachLocksCodex", GameRules.Category.PLAYER,
                GameRules.BooleanValue.create(true, (server, v) -> broadcast(server)));
        PRESET_SWAP_TAKES_TIME = GameRules.register("nmsPresetSwapTakesTime", GameRules.Category.PLAYER,
                GameRules.BooleanValue.create(true, (server, v) -> broadcast(server)));
    }

    public static boolean learnTakesTime(@Nullable Level level) { return bool(level, LEARN_TAKES_TIME, false); }
    /**
     * A rule set to -50 reads as 0, so callers never see a negative tick count.
     */
    public static int learnTimeTicks(@Nullable Level level) { return Math.max(0, integer(level, LEARN_TIME_TICKS, 400)); }
    public static int learnTimePerLevel(@Nullable Level level) { return Math.max(0, integer(level, LEARN_TIME_PER_LEVEL, 200)); }
    public static boolean installTakesTime(@Nullable Level level) { return bool(level, INSTALL_TAKES_TIME, false); }
    public static int installTimeTicks(@Nullable Level level) { return Math.max(0, integer(level, INSTALL_TIME_TICKS, 100)); }
    /**
     * Config.allowTeaching() is checked first and short-circuits, so a false config disables
     * teaching whatever the game rule says.
     */
    public static boolean teachEnabled(@Nullable Level level) { return Config.allowTeaching() && bool(level, TEACH_ENABLED, true); }
    public static int teachRange(@Nullable Level level) { return Math.max(0, integer(level, TEACH_RANGE, 8)); }
    public static boolean teachLocksCodex(@Nullable Level level) { return bool(level, TEACH_LOCKS_CODEX, true); }
    public static boolean presetSwapTakesTime(@Nullable Level level) { return bool(level, PRESET_SWAP_TAKES_TIME, true); }

    /**
     * Any throwable from the lookup yields the default rather than propagating, not just a missing
     * key.
     */
    private static boolean bool(@Nullable Level level, GameRules.Key<GameRules.BooleanValue> key, boolean def) {
        GameRules rules = rules(level);
        if (rules == null || key == null) return def;
        try { return rules.getBoolean(key); }
        catch (Throwable t) { return def; }
    }

    /**
     * Uses the same fallback order as bool: a null level or an unregistered key gives def, and
     * then any failed read also gives def.
     */
    private static int integer(@Nullable Level level, GameRules.Key<GameRules.IntegerValue> key, int def) {
        GameRules rules = rules(level);
        if (rules == null || key == null) return def;
        try { return rules.getInt(key); }
        catch (Throwable t) { return def; }
    }

    /**
     * A null level yields null rules, which both callers treat as "use the default".
     */
    @Nullable
    private static GameRules rules(@Nullable Level level) {
        return level == null ? null : level.getGameRules();
    }

    /**
     * Called from every rule's change listener with the server that owns the rules; the server may
     * be null.
     */
    public static void broadcast(@Nullable MinecraftServer server) {
        NmsSettings.sendToAll(server);
    }
}
