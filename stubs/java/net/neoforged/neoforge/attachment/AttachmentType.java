// Stand-in for NeoForge's net.neoforged.neoforge.attachment.AttachmentType: describes one kind of data
// attached to entities (default factory, optional save codec, whether it survives death).
package net.neoforged.neoforge.attachment;

import com.mojang.serialization.Codec;

import java.util.Objects;
import java.util.function.Supplier;

import javax.annotation.Nullable;

public final class AttachmentType<T> {
    private final Supplier<T> defaultValue;
    @Nullable
    private final Codec<T> codec;
    private final boolean copyOnDeath;

    private AttachmentType(Builder<T> b) {
        this.defaultValue = b.defaultValue;
        this.codec = b.codec;
        this.copyOnDeath = b.copyOnDeath;
    }

    public static <T> Builder<T> builder(Supplier<T> defaultValueSupplier) {
        return new Builder<>(defaultValueSupplier);
    }

    /** A new default value (what getData stores when the holder has none). */
    public T create() {
        return defaultValue.get();
    }

    /** The save codec, or null when the data is not saved. */
    @Nullable
    public Codec<T> codec() {
        return codec;
    }

    /** Whether a player's data is copied to the new player entity after death. */
    public boolean copyOnDeath() {
        return copyOnDeath;
    }

    public static final class Builder<T> {
        private final Supplier<T> defaultValue;
        @Nullable
        private Codec<T> codec;
        private boolean copyOnDeath;

        private Builder(Supplier<T> defaultValue) {
            this.defaultValue = Objects.requireNonNull(defaultValue);
        }

        public Builder<T> serialize(Codec<T> codec) {
            if (this.codec != null) {
                throw new IllegalStateException("Serializer already set");
            }
            this.codec = Objects.requireNonNull(codec);
            return this;
        }

        /** Requires a serializer, as the real builder does. */
        public Builder<T> copyOnDeath() {
            if (codec == null) {
                throw new IllegalStateException("copyOnDeath requires a serializer");
            }
            this.copyOnDeath = true;
            return this;
        }

        public AttachmentType<T> build() {
            return new AttachmentType<>(this);
        }
    }
}
