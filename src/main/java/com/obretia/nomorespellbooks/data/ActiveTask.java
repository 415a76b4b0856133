package com.obretia.nomorespellbooks.data;

import com.mojang.serialization.Codec;

import java.util.List;

import javax.annotation.Nullable;

/** Wrapper so {@link SpellTask} can live in an optional attachment slot. */
public final class ActiveTask {
    /** Encode via a 0/1-element list so an empty slot round-trips as {@code []}. */
    public static final Codec<ActiveTask> CODEC = SpellTask.CODEC.listOf()
            .xmap(l -> new ActiveTask(l.isEmpty() ? null : l.get(0)),
                    a -> a.task == null ? List.of() : List.of(a.task));

    /**
     * Null means no task; decoding a list with more than one element keeps only the first.
     */
    @Nullable private SpellTask task;

    public ActiveTask() {
        this(null);
    }

    public ActiveTask(@Nullable SpellTask task) {
        this.task = task;
    }

    @Nullable
    public SpellTask get() {
        return task;
    }

    public boolean isEmpty() {
        return task == null;
    }

    public void set(@Nullable SpellTask task) {
        this.task = task;
    }

    public void clear() {
        this.task = null;
    }
}
