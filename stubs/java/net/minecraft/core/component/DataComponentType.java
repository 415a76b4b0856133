// Stand-in for Minecraft's net.minecraft.core.component.DataComponentType: the key of one kind of
// item-stack data (with its optional save and network codecs).
package net.minecraft.core.component;

import com.mojang.serialization.Codec;

import javax.annotation.Nullable;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;

public final class DataComponentType<T> {
    @Nullable private final String name;
    @Nullable private final Codec<T> codec;
    @Nullable private final StreamCodec<? super RegistryFriendlyByteBuf, T> streamCodec;

    public DataComponentType(@Nullable String name, @Nullable Codec<T> codec,
                             @Nullable StreamCodec<? super RegistryFriendlyByteBuf, T> streamCodec) {
        this.name = name;
        this.codec = codec;
        this.streamCodec = streamCodec;
    }

    public static <T> Builder<T> builder() {
        return new Builder<>();
    }

    @Nullable
    public Codec<T> codec() {
        return codec;
    }

    @Nullable
    public StreamCodec<? super RegistryFriendlyByteBuf, T> streamCodec() {
        return streamCodec;
    }

    @Override
    public String toString() {
        return name != null ? name : "DataComponentType@" + Integer.toHexString(System.identityHashCode(this));
    }

    public static final class Builder<T> {
        @Nullable private String name;
        @Nullable private Codec<T> codec;
        @Nullable private StreamCodec<? super RegistryFriendlyByteBuf, T> streamCodec;

        public Builder<T> persistent(Codec<T> codec) {
            this.codec = codec;
            return this;
        }

        public Builder<T> networkSynchronized(StreamCodec<? super RegistryFriendlyByteBuf, T> streamCodec) {
            this.streamCodec = streamCodec;
            return this;
        }

        /**
         * This has no effect in the stub; Minecraft's builder wraps the save codec in a cache of
         * encoded values, which speeds up repeated saves but does not change their result.
         */
        public Builder<T> cacheEncoding() {
            return this;
        }

        /** Extra: a name for toString/debugging. */
        public Builder<T> name(String name) {
            this.name = name;
            return this;
        }

        public DataComponentType<T> build() {
            return new DataComponentType<>(name, codec, streamCodec);
        }
    }
}
