// Stand-in for Mojang's com.mojang.blaze3d.platform.InputConstants: key identities plus a host-settable set of held keys.
package com.mojang.blaze3d.platform;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import net.minecraft.network.chat.Component;

public final class InputConstants {
    /** GLFW key codes the host marks as held; read by {@link #isKeyDown}. */
    public static final Set<Integer> PRESSED = new HashSet<>();

    public static final Key UNKNOWN = Type.KEYSYM.getOrCreate(-1);

    private InputConstants() {
    }

    /** True when the host has put {@code key} into {@link #PRESSED}; no native GLFW call. */
    public static boolean isKeyDown(long window, int key) {
        return PRESSED.contains(key);
    }

    /** A key code of -1 means "use the scan code", as in the real API. */
    public static Key getKey(int keyCode, int scanCode) {
        return keyCode == -1 ? Type.SCANCODE.getOrCreate(scanCode) : Type.KEYSYM.getOrCreate(keyCode);
    }

    public enum Type {
        KEYSYM("key.keyboard"), SCANCODE("scancode"), MOUSE("key.mouse");

        private final String prefix;
        private final Map<Integer, Key> keys = new HashMap<>();

        Type(String prefix) {
            this.prefix = prefix;
        }

        public Key getOrCreate(int value) {
            return keys.computeIfAbsent(value, v -> new Key(this, v, prefix + "." + suffix(this, v)));
        }

        private static String suffix(Type type, int v) {
            if (v == -1) return "unknown";
            if (type == KEYSYM && (v >= 'A' && v <= 'Z' || v >= '0' && v <= '9')) {
                return String.valueOf((char) Character.toLowerCase(v));
            }
            if (type == MOUSE && v <= 2) return v == 0 ? "left" : v == 1 ? "right" : "middle";
            return String.valueOf(v);
        }
    }

    public static final class Key {
        private final Type type;
        private final int value;
        private final String name;

        private Key(Type type, int value, String name) {
            this.type = type;
            this.value = value;
            this.name = name;
        }

        public Type getType() {
            return type;
        }

        public int getValue() {
            return value;
        }

        public String getName() {
            return name;
        }

        /** Letters and digits show as themselves, everything else as its translation key. */
        public Component getDisplayName() {
            if (type == Type.KEYSYM && (value >= 'A' && value <= 'Z' || value >= '0' && value <= '9')) {
                return Component.literal(String.valueOf((char) value));
            }
            return Component.translatable(name);
        }

        @Override
        public boolean equals(Object o) {
            return o instanceof Key k && k.type == type && k.value == value;
        }

        @Override
        public int hashCode() {
            return Objects.hash(type, value);
        }

        @Override
        public String toString() {
            return name;
        }
    }
}
