// Stand-in for NeoForge's net.neoforged.neoforge.common.ModConfigSpec: a built list of typed config values
// (in memory; no file) that can be read once loaded and changed with set().
package net.neoforged.neoforge.common;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Deque;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.function.IntSupplier;
import java.util.function.Predicate;
import java.util.function.Supplier;

import javax.annotation.Nullable;

import net.neoforged.fml.config.IConfigSpec;
import net.neoforged.fml.config.ModConfig;

public class ModConfigSpec implements IConfigSpec {
    /** Dotted path -> value, in definition order. */
    private final Map<String, ConfigValue<?>> values;
    /** Dotted path -> comment lines, for values and sections. */
    private final Map<String, List<String>> comments;
    @Nullable
    private ModConfig config;

    private ModConfigSpec(Map<String, ConfigValue<?>> values, Map<String, List<String>> comments) {
        this.values = Collections.unmodifiableMap(values);
        this.comments = Collections.unmodifiableMap(comments);
    }

    @Override
    public boolean isEmpty() {
        return values.isEmpty();
    }

    /**
     * Only records the config: no values are read from or corrected against a file, so a value
     * keeps what set() last gave it across reloads, unlike NeoForge, whose values come from the
     * loaded file.
     */
    @Override
    public void acceptConfig(@Nullable ModConfig config) {
        this.config = config;
    }

    public boolean isLoaded() {
        return config != null;
    }

    /** Every value by dotted path, e.g. "features.allowTeaching". */
    public Map<String, ConfigValue<?>> getValues() {
        return values;
    }

    public List<String> getComment(String dottedPath) {
        return comments.getOrDefault(dottedPath, List.of());
    }

    /** Puts every value back to its default. */
    public void resetToDefaults() {
        for (ConfigValue<?> v : values.values()) {
            v.reset();
        }
    }

    public static class Builder {
        private final Map<String, ConfigValue<?>> values = new LinkedHashMap<>();
        private final Map<String, List<String>> comments = new LinkedHashMap<>();
        private final Deque<String> path = new ArrayDeque<>();
        private final List<ConfigValue<?>> pending = new ArrayList<>();
        private String[] comment;

        public Builder comment(String comment) {
            return comment(new String[]{comment});
        }

        public Builder comment(String... comment) {
            this.comment = comment.clone();
            return this;
        }

        public Builder push(String section) {
            return push(List.of(section.split("\\.")));
        }

        public Builder push(List<String> sections) {
            String dotted = dotted(sections);
            takeContext(dotted);
            path.addAll(sections);
            return this;
        }

        public Builder pop() {
            return pop(1);
        }

        public Builder pop(int count) {
            if (count > path.size()) {
                throw new IllegalArgumentException("Attempted to pop " + count + " elements when only " + path.size() + " exist");
            }
            for (int i = 0; i < count; i++) {
                path.removeLast();
            }
            return this;
        }

        public BooleanValue define(String name, boolean defaultValue) {
            return add(new BooleanValue(fullPath(name), defaultValue, v -> v instanceof Boolean));
        }

        public <T> ConfigValue<T> define(String name, T defaultValue) {
            return define(name, defaultValue, v -> v != null && defaultValue.getClass().isInstance(v));
        }

        public <T> ConfigValue<T> define(String name, T defaultValue, Predicate<Object> validator) {
            return add(new ConfigValue<>(fullPath(name), defaultValue, validator));
        }

        public IntValue defineInRange(String name, int defaultValue, int min, int max) {
            return add(new IntValue(fullPath(name), defaultValue, min, max));
        }

        public ModConfigSpec build() {
            if (!path.isEmpty()) {
                throw new IllegalStateException("Missing pop() for section " + dotted(new ArrayList<>(path)));
            }
            if (comment != null) {
                throw new IllegalStateException("Unused comment left on the builder");
            }
            ModConfigSpec built = new ModConfigSpec(new LinkedHashMap<>(values), new LinkedHashMap<>(comments));
            for (ConfigValue<?> v : pending) {
                v.spec = built;
            }
            return built;
        }

        private <V extends ConfigValue<?>> V add(V value) {
            String dotted = dotted(value.getPath());
            if (values.containsKey(dotted)) {
                throw new IllegalStateException("Config value " + dotted + " defined twice");
            }
            takeContext(dotted);
            values.put(dotted, value);
            pending.add(value);
            return value;
        }

        private void takeContext(String dotted) {
            if (comment != null) {
                comments.put(dotted, List.of(comment));
            }
            comment = null;
        }

        private List<String> fullPath(String name) {
            List<String> p = new ArrayList<>(path);
            p.addAll(Arrays.asList(name.split("\\.")));
            return List.copyOf(p);
        }

        private static String dotted(List<String> p) {
            return String.join(".", p);
        }
    }

    public static class ConfigValue<T> implements Supplier<T> {
        private final List<String> path;
        private final T defaultValue;
        private final Predicate<Object> validator;
        private T value;
        ModConfigSpec spec;

        ConfigValue(List<String> path, T defaultValue, Predicate<Object> validator) {
            this.path = path;
            this.defaultValue = defaultValue;
            this.validator = validator;
            this.value = defaultValue;
        }

        public List<String> getPath() {
            return path;
        }

        /** The current value; throws while the spec is not registered/loaded, like the real config. */
        @Override
        public T get() {
            if (spec == null || !spec.isLoaded()) {
                throw new IllegalStateException("Cannot get config value before config is loaded: " + String.join(".", path));
            }
            return value;
        }

        public T getDefault() {
            return defaultValue;
        }

        /** Stores a new value as-is (no range correction, as with the real in-memory set). */
        public void set(T newValue) {
            this.value = newValue;
        }

        /** Whether a raw value would pass this entry's validation (type, range, list elements). */
        public boolean isValid(Object raw) {
            return validator.test(raw);
        }

        /**
         * Does nothing in this stub; in NeoForge, save() writes the config to its file, so here a
         * value changed with set() lives only in memory.
         */
        public void save() {
        }

        void reset() {
            this.value = defaultValue;
        }
    }

    public static class BooleanValue extends ConfigValue<Boolean> implements BooleanSupplier {
        BooleanValue(List<String> path, Boolean defaultValue, Predicate<Object> validator) {
            super(path, defaultValue, validator);
        }

        @Override
        public boolean getAsBoolean() {
            return get();
        }
    }

    public static class IntValue extends ConfigValue<Integer> implements IntSupplier {
        IntValue(List<String> path, int defaultValue, int min, int max) {
            super(path, defaultValue, v -> v instanceof Integer i && i >= min && i <= max);
        }

        @Override
        public int getAsInt() {
            return get();
        }
    }
}
