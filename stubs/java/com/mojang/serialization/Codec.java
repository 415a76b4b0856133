// Stand-in for DataFixerUpper's com.mojang.serialization.Codec: two-way conversion between a value and
// Gson JSON (the only format the stand-ins support; the DynamicOps argument must be JsonOps).
package com.mojang.serialization;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Function;

/**
 * Unlike DataFixerUpper, where Codec extends Encoder and Decoder and works over any DynamicOps,
 * each codec here converts only to and from Gson JsonElement, through the encodeJson and
 * decodeJson methods that exist only in this stub.
 */
public interface Codec<A> {

    /** Writes a value as JSON. */
    DataResult<JsonElement> encodeJson(A input);

    /** Reads a value from JSON. */
    DataResult<A> decodeJson(JsonElement input);

    /**
     * The ops argument is ignored and the JSON result is cast to T, whereas DataFixerUpper's
     * encodeStart encodes into whatever format the given ops builds.
     */
    @SuppressWarnings("unchecked")
    default <T> DataResult<T> encodeStart(DynamicOps<T> ops, A input) {
        return (DataResult<T>) encodeJson(input);
    }

    /**
     * The ops argument is ignored and the input is cast to JsonElement, so input in another format
     * throws ClassCastException, whereas DataFixerUpper decodes it through the given ops.
     */
    default <T> DataResult<A> parse(DynamicOps<T> ops, T input) {
        return decodeJson((JsonElement) input);
    }

    /** Builds a codec from the two JSON directions. */
    static <A> Codec<A> ofJson(Function<? super A, DataResult<JsonElement>> encoder,
            Function<JsonElement, DataResult<A>> decoder) {
        return new Codec<>() {
            @Override
            public DataResult<JsonElement> encodeJson(A input) {
                return encoder.apply(input);
            }

            @Override
            public DataResult<A> decodeJson(JsonElement input) {
                return decoder.apply(input);
            }
        };
    }

    // ---- primitives ----

    Codec<Boolean> BOOL = ofJson(b -> DataResult.success(new JsonPrimitive(b)), j -> {
        if (j instanceof JsonPrimitive p && p.isBoolean()) return DataResult.success(p.getAsBoolean());
        if (j instanceof JsonPrimitive p && p.isNumber()) return DataResult.success(p.getAsNumber().intValue() != 0);
        return DataResult.error(() -> "Not a boolean: " + j);
    });
    Codec<Integer> INT = number(Number::intValue);
    Codec<Long> LONG = number(Number::longValue);
    Codec<Float> FLOAT = number(Number::floatValue);
    Codec<Double> DOUBLE = number(Number::doubleValue);
    Codec<String> STRING = ofJson(s -> DataResult.success(new JsonPrimitive(s)), j -> {
        if (j instanceof JsonPrimitive p && (p.isString() || p.isNumber())) return DataResult.success(p.getAsString());
        return DataResult.error(() -> "Not a string: " + j);
    });

    private static <N extends Number> Codec<N> number(Function<Number, N> convert) {
        return ofJson(n -> DataResult.success(new JsonPrimitive(n)), j -> {
            if (j instanceof JsonPrimitive p && p.isNumber()) return DataResult.success(convert.apply(p.getAsNumber()));
            if (j instanceof JsonPrimitive p && p.isBoolean()) return DataResult.success(convert.apply(p.getAsBoolean() ? 1 : 0));
            return DataResult.error(() -> "Not a number: " + j);
        });
    }

    // ---- transformations ----

    default <S> Codec<S> xmap(Function<? super A, ? extends S> to, Function<? super S, ? extends A> from) {
        return ofJson(s -> encodeJson(from.apply(s)), j -> decodeJson(j).map(to));
    }

    default <S> Codec<S> comapFlatMap(Function<? super A, ? extends DataResult<? extends S>> to,
            Function<? super S, ? extends A> from) {
        return ofJson(s -> encodeJson(from.apply(s)), j -> decodeJson(j).flatMap(a -> widen(to.apply(a))));
    }

    default <S> Codec<S> flatXmap(Function<? super A, ? extends DataResult<? extends S>> to,
            Function<? super S, ? extends DataResult<? extends A>> from) {
        return ofJson(s -> widen(from.apply(s)).flatMap(this::encodeJson), j -> decodeJson(j).flatMap(a -> widen(to.apply(a))));
    }

    @SuppressWarnings("unchecked")
    private static <S> DataResult<S> widen(DataResult<? extends S> r) {
        return (DataResult<S>) r;
    }

    default Codec<List<A>> listOf() {
        return list(this);
    }

    static <A> Codec<List<A>> list(Codec<A> element) {
        return ofJson(list -> {
            JsonArray out = new JsonArray();
            List<String> errors = new ArrayList<>();
            for (A a : list) {
                DataResult<JsonElement> r = element.encodeJson(a);
                r.result().ifPresent(out::add);
                r.error().ifPresent(e -> errors.add(e.message()));
            }
            return finish(out, errors);
        }, j -> {
            if (!(j instanceof JsonArray arr)) return DataResult.error(() -> "Not a json array: " + j);
            List<A> out = new ArrayList<>();
            List<String> errors = new ArrayList<>();
            for (JsonElement e : arr) {
                DataResult<A> r = element.decodeJson(e);
                r.result().ifPresent(out::add);
                r.error().ifPresent(err -> errors.add(err.message()));
            }
            return finish(Collections.unmodifiableList(out), errors);
        });
    }

    /** A JSON object keyed by the key codec's string form. */
    static <K, V> Codec<Map<K, V>> unboundedMap(Codec<K> keyCodec, Codec<V> elementCodec) {
        return ofJson(map -> {
            JsonObject out = new JsonObject();
            List<String> errors = new ArrayList<>();
            for (Map.Entry<K, V> e : map.entrySet()) {
                DataResult<JsonElement> k = keyCodec.encodeJson(e.getKey());
                DataResult<JsonElement> v = elementCodec.encodeJson(e.getValue());
                k.error().ifPresent(err -> errors.add(err.message()));
                v.error().ifPresent(err -> errors.add(err.message()));
                if (k.result().isPresent() && v.result().isPresent()) {
                    JsonElement key = k.result().get();
                    if (key instanceof JsonPrimitive p && p.isString()) out.add(p.getAsString(), v.result().get());
                    else errors.add("Not a string: " + key);
                }
            }
            return finish(out, errors);
        }, j -> {
            if (!(j instanceof JsonObject obj)) return DataResult.error(() -> "Not a JSON object: " + j);
            Map<K, V> out = new LinkedHashMap<>();
            List<String> errors = new ArrayList<>();
            for (Map.Entry<String, JsonElement> e : obj.entrySet()) {
                DataResult<K> k = keyCodec.decodeJson(new JsonPrimitive(e.getKey()));
                DataResult<V> v = elementCodec.decodeJson(e.getValue());
                k.error().ifPresent(err -> errors.add(err.message()));
                v.error().ifPresent(err -> errors.add(err.message()));
                if (k.result().isPresent() && v.result().isPresent()) out.put(k.result().get(), v.result().get());
            }
            return finish(Collections.unmodifiableMap(out), errors);
        });
    }

    /** Success, or an error (carrying what did convert as the partial value) joining all messages. */
    static <R> DataResult<R> finish(R value, List<String> errors) {
        if (errors.isEmpty()) return DataResult.success(value);
        String message = String.join("; ", errors);
        return DataResult.error(() -> message, value);
    }

    // ---- fields ----

    /** A required field of a JSON object. */
    default MapCodec<A> fieldOf(String name) {
        Codec<A> self = this;
        return new MapCodec<>() {
            @Override
            public DataResult<A> decodeJson(JsonObject obj) {
                JsonElement e = obj.get(name);
                if (e == null || e.isJsonNull()) return DataResult.error(() -> "No key " + name + " in MapLike[" + obj + "]");
                return self.decodeJson(e);
            }

            @Override
            public DataResult<JsonObject> encodeJson(A value, JsonObject into) {
                return self.encodeJson(value).map(j -> {
                    into.add(name, j);
                    return into;
                });
            }
        };
    }

    /** A field that may be absent (empty Optional); a present but bad value is an error. */
    default MapCodec<Optional<A>> optionalFieldOf(String name) {
        Codec<A> self = this;
        return new MapCodec<>() {
            @Override
            public DataResult<Optional<A>> decodeJson(JsonObject obj) {
                JsonElement e = obj.get(name);
                if (e == null || e.isJsonNull()) return DataResult.success(Optional.empty());
                return self.decodeJson(e).map(Optional::of);
            }

            @Override
            public DataResult<JsonObject> encodeJson(Optional<A> value, JsonObject into) {
                if (value.isEmpty()) return DataResult.success(into);
                return self.encodeJson(value.get()).map(j -> {
                    into.add(name, j);
                    return into;
                });
            }
        };
    }

    /** A field that reads as {@code defaultValue} when absent and is left out when equal to it. */
    default MapCodec<A> optionalFieldOf(String name, A defaultValue) {
        return optionalFieldOf(name).xmap(o -> o.orElse(defaultValue),
                a -> Objects.equals(a, defaultValue) ? Optional.empty() : Optional.of(a));
    }
}
