// Stand-in for Minecraft's net.minecraft.core.Holder: a reference to a (registered) value.
package net.minecraft.core;

public interface Holder<T> {
    T value();

    /** A holder around a plain value (no registry behind it). */
    static <T> Holder<T> direct(T value) {
        return new Direct<>(value);
    }

    record Direct<T>(T value) implements Holder<T> {
    }
}
