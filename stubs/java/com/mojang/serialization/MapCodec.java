// Stand-in for DataFixerUpper's com.mojang.serialization.MapCodec: reads/writes fields of a JSON object.
package com.mojang.serialization;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.function.Function;

public abstract class MapCodec<A> {

    /** Reads this codec's field(s) from an object. */
    public abstract DataResult<A> decodeJson(JsonObject obj);

    /** Adds this codec's field(s) to {@code into} and returns it. */
    public abstract DataResult<JsonObject> encodeJson(A value, JsonObject into);

    /** A codec for a whole JSON object made of these fields. */
    public Codec<A> codec() {
        return Codec.ofJson(a -> encodeJson(a, new JsonObject()).map(o -> (JsonElement) o), j -> {
            if (!(j instanceof JsonObject obj)) return DataResult.error(() -> "Not a JSON object: " + j);
            return decodeJson(obj);
        });
    }

    public <O> RecordCodecBuilder<O, A> forGetter(Function<O, A> getter) {
        return RecordCodecBuilder.of(getter, this);
    }

    public <S> MapCodec<S> xmap(Function<? super A, ? extends S> to, Function<? super S, ? extends A> from) {
        MapCodec<A> self = this;
        return new MapCodec<>() {
            @Override
            public DataResult<S> decodeJson(JsonObject obj) {
                return self.decodeJson(obj).map(to);
            }

            @Override
            public DataResult<JsonObject> encodeJson(S value, JsonObject into) {
                return self.encodeJson(from.apply(value), into);
            }
        };
    }
}
