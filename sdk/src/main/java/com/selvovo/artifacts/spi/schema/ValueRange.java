package com.selvovo.artifacts.spi.schema;

import com.selvovo.artifacts.schema.ValueConstraint;

import java.text.MessageFormat;
import java.util.Comparator;
import java.util.Objects;

import org.eclipse.jdt.annotation.Nullable;

/**
 * The inclusive bounds of the values of a field, either of which may be absent.
 */
final class ValueRange<V> implements ValueConstraint {

	private final Class<V> type;

	private final Comparator<V> comparator;

	private final @Nullable V min;

	private final @Nullable V max;

	ValueRange(Class<V> type, Comparator<V> comparator, @Nullable V min, @Nullable V max) {
		this.type = type;
		this.comparator = comparator;
		this.min = min;
		this.max = max;
	}

	static <V> ValueRange<V> withMin(@Nullable ValueRange<V> range, Class<V> type, Comparator<V> comparator, V min) {
		// Replaces the minimum and keeps the maximum of the given range, or has no maximum if
		// there is no range.
		return new ValueRange<>(type, comparator, min, range == null ? null : range.max);
	}

	static <V> ValueRange<V> withMax(@Nullable ValueRange<V> range, Class<V> type, Comparator<V> comparator, V max) {
		return new ValueRange<>(type, comparator, range == null ? null : range.min, max);
	}

	@Override
	public @Nullable String check(Object value) {
		if (!type.isInstance(value)) {
			// Values of another type pass unchecked, for example a String against a Long range.
			return null;
		}
		V typed = type.cast(value);
		// Bounds are inclusive: with [1, 10], 1 and 10 pass while 0 and 11 fail.
		if (min != null && comparator.compare(typed, min) < 0) {
			return MessageFormat.format("{0} is less than the minimum {1}.", value, min);
		}
		if (max != null && comparator.compare(typed, max) > 0) {
			return MessageFormat.format("{0} is greater than the maximum {1}.", value, max);
		}
		return null;
	}

	@Override
	public boolean equals(@Nullable Object obj) {
		if (!(obj instanceof ValueRange)) {
			return false;
		}
		ValueRange<?> other = (ValueRange<?>) obj;
		// The comparator is left out of equality and the hash code, so ranges of the same type and
		// bounds are equal.
		return type.equals(other.type) && Objects.equals(min, other.min) && Objects.equals(max, other.max);
	}

	@Override
	public int hashCode() {
		return Objects.hash(type, min, max);
	}

	@Override
	public String toString() {
		return "[" + min + ", " + max + "]";
	}
}
