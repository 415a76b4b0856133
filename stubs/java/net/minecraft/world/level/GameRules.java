// Stand-in for Minecraft's net.minecraft.world.level.GameRules: named boolean/integer rules registered
// once (with defaults and change callbacks); each GameRules instance holds one value per rule.
package net.minecraft.world.level;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.function.BiConsumer;
import java.util.function.Function;

import javax.annotation.Nullable;

import net.minecraft.server.MinecraftServer;

public class GameRules {
    private static final Map<String, Key<?>> KEYS = new LinkedHashMap<>();
    private static final Map<Key<?>, Type<?>> TYPES = new HashMap<>();

    private final Map<Key<?>, Value<?>> rules = new HashMap<>();

    /** Every registered rule at its default. */
    public GameRules() {
        for (Key<?> k : KEYS.values()) rule(k);
    }

    public static synchronized <T extends Value<T>> Key<T> register(String name, Category category, Type<T> type) {
        if (KEYS.containsKey(name)) throw new IllegalStateException("Duplicate game rule registration for " + name);
        Key<T> key = new Key<>(name, category);
        KEYS.put(name, key);
        TYPES.put(key, type);
        return key;
    }

    /** All registered rules by name, in registration order. */
    public static Map<String, Key<?>> keys() {
        return Collections.unmodifiableMap(KEYS);
    }

    /** The rule's value (rules registered after this instance was made start at their default). */
    @SuppressWarnings("unchecked")
    public <T extends Value<T>> T getRule(Key<T> key) {
        return (T) rule(key);
    }

    private Value<?> rule(Key<?> key) {
        Type<?> type = TYPES.get(key);
        if (type == null) throw new IllegalArgumentException("Tried to access invalid game rule " + key);
        // Values are made on first access here, so a rule registered after this instance was built
        // starts at its default; the game builds all values in the constructor, so such a rule is
        // missing there.
        return rules.computeIfAbsent(key, k -> type.createRule());
    }

    public boolean getBoolean(Key<BooleanValue> key) {
        return getRule(key).get();
    }

    public int getInt(Key<IntegerValue> key) {
        return getRule(key).get();
    }

    public enum Category {
        PLAYER, MOBS, SPAWNING, DROPS, UPDATES, CHAT, MISC;

        public String getDescriptionId() {
            return "gamerule.category." + name().toLowerCase(Locale.ROOT);
        }
    }

    /**
     * Keys have no equals here and compare by identity, while the game's compare by id; register
     * makes one per name, so lookups by the returned key still match.
     */
    public static final class Key<T extends Value<T>> {
        private final String id;
        private final Category category;

        Key(String id, Category category) {
            this.id = id;
            this.category = category;
        }

        public String getId() {
            return id;
        }

        public Category getCategory() {
            return category;
        }

        public String getDescriptionId() {
            return "gamerule." + id;
        }

        @Override
        public String toString() {
            return id;
        }
    }

    /** How to make a rule's value, and what to run when it changes. */
    public static class Type<T extends Value<T>> {
        private final Function<Type<T>, T> constructor;
        private final BiConsumer<MinecraftServer, T> callback;

        Type(Function<Type<T>, T> constructor, BiConsumer<MinecraftServer, T> callback) {
            this.constructor = constructor;
            this.callback = callback;
        }

        public T createRule() {
            return constructor.apply(this);
        }
    }

    public abstract static class Value<T extends Value<T>> {
        protected final Type<T> type;

        protected Value(Type<T> type) {
            this.type = type;
        }

        /** Runs the rule's change callback (the server may be null). */
        @SuppressWarnings("unchecked")
        protected void onChanged(@Nullable MinecraftServer server) {
            // The callback runs even with a null server here; the game skips it when the server is
            // null.
            type.callback.accept(server, (T) this);
        }

        /** The value as text ("true", "42"). */
        public abstract String serialize();

        /** Parses and sets the value, firing the callback; IllegalArgumentException on bad text. */
        public abstract void setFromString(String text, @Nullable MinecraftServer server);

        /** The number /gamerule reports for a query. */
        public abstract int getCommandResult();

        @Override
        public String toString() {
            return serialize();
        }
    }

    public static class BooleanValue extends Value<BooleanValue> {
        private boolean value;

        BooleanValue(Type<BooleanValue> type, boolean value) {
            super(type);
            this.value = value;
        }

        public static Type<BooleanValue> create(boolean def, BiConsumer<MinecraftServer, BooleanValue> onChange) {
            return new Type<>(t -> new BooleanValue(t, def), onChange);
        }

        public static Type<BooleanValue> create(boolean def) {
            return create(def, (server, v) -> {});
        }

        public boolean get() {
            return value;
        }

        public void set(boolean value, @Nullable MinecraftServer server) {
            this.value = value;
            onChanged(server);
        }

        @Override
        public String serialize() {
            return Boolean.toString(value);
        }

        @Override
        public void setFromString(String text, @Nullable MinecraftServer server) {
            if (!"true".equals(text) && !"false".equals(text)) {
                throw new IllegalArgumentException("Invalid boolean '" + text + "', expected 'true' or 'false'");
            }
            set(Boolean.parseBoolean(text), server);
        }

        @Override
        public int getCommandResult() {
            return value ? 1 : 0;
        }
    }

    public static class IntegerValue extends Value<IntegerValue> {
        private int value;

        IntegerValue(Type<IntegerValue> type, int value) {
            super(type);
            this.value = value;
        }

        public static Type<IntegerValue> create(int def, BiConsumer<MinecraftServer, IntegerValue> onChange) {
            return new Type<>(t -> new IntegerValue(t, def), onChange);
        }

        public static Type<IntegerValue> create(int def) {
            return create(def, (server, v) -> {});
        }

        public int get() {
            return value;
        }

        public void set(int value, @Nullable MinecraftServer server) {
            this.value = value;
            onChanged(server);
        }

        @Override
        public String serialize() {
            return Integer.toString(value);
        }

        @Override
        public void setFromString(String text, @Nullable MinecraftServer server) {
            int parsed;
            try {
                // The game's deserialize turns unparsable text such as "abc" into 0 without firing
                // the callback; here it throws before set, so the value and callback are
                // untouched.
                parsed = Integer.parseInt(text);
            } catch (NumberFormatException e) {
                throw new IllegalArgumentException("Invalid integer '" + text + "'");
            }
            set(parsed, server);
        }

        @Override
        public int getCommandResult() {
            return value;
        }
    }
}
