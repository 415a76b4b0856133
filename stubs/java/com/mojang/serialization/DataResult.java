// Stand-in for DataFixerUpper's com.mojang.serialization.DataResult: a codec result, either a value or an error message.
package com.mojang.serialization;

import java.util.Optional;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;
import java.util.function.UnaryOperator;

/**
 * Tracks no Lifecycle: neither Success nor Error holds one and no factory takes one, unlike DFU's
 * DataResult, whose Success and Error records each also carry a Lifecycle.
 */
public sealed interface DataResult<R> permits DataResult.Success, DataResult.Error {

    static <R> DataResult<R> success(R result) {
        return new Success<>(result);
    }

    static <R> DataResult<R> error(Supplier<String> message) {
        return new Error<>(message, Optional.empty());
    }

    /** An error that still carries a best-effort (partial) value. */
    static <R> DataResult<R> error(Supplier<String> message, R partialResult) {
        return new Error<>(message, Optional.of(partialResult));
    }

    /** The value, only when successful. */
    Optional<R> result();

    Optional<Error<R>> error();

    /** The value, or on error the partial value (if any) after reporting the message. */
    Optional<R> resultOrPartial(Consumer<String> onError);

    default Optional<R> resultOrPartial() {
        return resultOrPartial(m -> { });
    }

    <R2> DataResult<R2> map(Function<? super R, ? extends R2> function);

    <R2> DataResult<R2> flatMap(Function<? super R, ? extends DataResult<R2>> function);

    DataResult<R> mapError(UnaryOperator<String> function);

    default boolean isSuccess() {
        return this instanceof Success;
    }

    default boolean isError() {
        return this instanceof Error;
    }

    default DataResult<R> ifSuccess(Consumer<? super R> consumer) {
        result().ifPresent(consumer);
        return this;
    }

    default DataResult<R> ifError(Consumer<? super Error<R>> consumer) {
        error().ifPresent(consumer);
        return this;
    }

    /** The value; throws IllegalStateException with the error message otherwise. */
    default R getOrThrow() {
        return getOrThrow(IllegalStateException::new);
    }

    default <E extends Throwable> R getOrThrow(Function<String, E> exceptionSupplier) throws E {
        if (this instanceof Success<R> s) {
            return s.value();
        }
        throw exceptionSupplier.apply(((Error<R>) this).message());
    }

    /** The value or the partial value; throws only when neither exists. */
    default R getPartialOrThrow() {
        Optional<R> r = resultOrPartial();
        if (r.isPresent()) {
            return r.get();
        }
        throw new IllegalStateException(error().map(Error::message).orElse("No value"));
    }

    record Success<R>(R value) implements DataResult<R> {
        @Override public Optional<R> result() { return Optional.of(value); }
        @Override public Optional<Error<R>> error() { return Optional.empty(); }
        @Override public Optional<R> resultOrPartial(Consumer<String> onError) { return Optional.of(value); }
        @Override public <R2> DataResult<R2> map(Function<? super R, ? extends R2> f) { return new Success<>(f.apply(value)); }
        @Override public <R2> DataResult<R2> flatMap(Function<? super R, ? extends DataResult<R2>> f) { return f.apply(value); }
        @Override public DataResult<R> mapError(UnaryOperator<String> f) { return this; }
        @Override public String toString() { return "DataResult.Success[" + value + "]"; }
    }

    record Error<R>(Supplier<String> messageSupplier, Optional<R> partialValue) implements DataResult<R> {
        public String message() {
            return messageSupplier.get();
        }

        @Override public Optional<R> result() { return Optional.empty(); }
        @Override public Optional<Error<R>> error() { return Optional.of(this); }

        @Override
        public Optional<R> resultOrPartial(Consumer<String> onError) {
            onError.accept(message());
            return partialValue;
        }

        @Override
        public <R2> DataResult<R2> map(Function<? super R, ? extends R2> f) {
            return new Error<>(messageSupplier, partialValue.map(f));
        }

        @Override
        public <R2> DataResult<R2> flatMap(Function<? super R, ? extends DataResult<R2>> f) {
            if (partialValue.isEmpty()) {
                return new Error<>(messageSupplier, Optional.empty());
            }
            DataResult<R2> next = f.apply(partialValue.get());
            if (next instanceof Error<R2> e) {
                return new Error<>(() -> message() + "; " + e.message(), e.partialValue());
            }
            return new Error<>(messageSupplier, next.result());
        }

        @Override
        public DataResult<R> mapError(UnaryOperator<String> f) {
            return new Error<>(() -> f.apply(message()), partialValue);
        }

        @Override public String toString() { return "DataResult.Error['" + message() + "']"; }
    }
}
