package com.jalveza.plugin.libs.kyori.examination;

import java.util.stream.Stream;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * An interface for visiting examinable structures. For simplicity, for a particular type {@code <R>},
 * every method on Examiner shall return that same type {@code <R>}.
 *
 * @param <R> the type of examination
 */
public interface Examiner<R> {
    /**
     * Delegates to the name/properties overload, so implementations need only handle that form for
     * examinable objects.
     */
    @NotNull
    default R examine(@NotNull final Examinable examinable) {
        return this.examine(examinable.examinableName(), examinable.examinableProperties());
    }

    /**
     * Every overload returns the same result type R, so nested results can be combined without
     * casts.
     */
    @NotNull
    R examine(@NotNull final String name, @NotNull final Stream<? extends ExaminableProperty> properties);

    @NotNull
    R examine(@Nullable final Object value);

    @NotNull
    R examine(final boolean value);

    /**
     * Array overloads accept null arrays and must still return a non-null result.
     */
    @NotNull
    R examine(final boolean @Nullable [] values);

    @NotNull
    R examine(final byte value);

    @NotNull
    R examine(final byte @Nullable [] values);

    @NotNull
    R examine(final char value);

    @NotNull
    R examine(final char @Nullable [] values);

    @NotNull
    R examine(final double value);

    @NotNull
    R examine(final double @Nullable [] values);

    @NotNull
    R examine(final float value);

    @NotNull
    R examine(final float @Nullable [] values);

    @NotNull
    R examine(final int value);

    @NotNull
    R examine(final int @Nullable [] values);

    @NotNull
    R examine(final long value);

    @NotNull
    R examine(final long @Nullable [] values);

    @NotNull
    R examine(final short value);

    @NotNull
    R examine(final short @Nullable [] values);

    @NotNull
    R examine(@Nullable final String value);
}
