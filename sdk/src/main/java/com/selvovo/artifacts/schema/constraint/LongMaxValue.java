package com.selvovo.artifacts.schema.constraint;

import com.google.common.base.MoreObjects;

import java.util.Objects;

import org.eclipse.jdt.annotation.Nullable;

/**
 * Configuration of {@link LongFieldConstraints#MAX_VALUE}.
 */
public final class LongMaxValue {

	/**
	 * Inclusive bound: with 100, a value of 100 passes and 101 fails.
	 */
	private final long value;

	public LongMaxValue(long value) {
		this.value = value;
	}

	public long getValue() {
		return value;
	}

	@Override
	public boolean equals(@Nullable Object obj) {
		if (!(obj instanceof LongMaxValue)) {
			return false;
		}
		LongMaxValue other = (LongMaxValue) obj;
		// Equal by value alone; the class is final, so instanceof keeps equals symmetric.
		return value == other.value;
	}

	@Override
	public int hashCode() {
		return Objects.hash(value);
	}

	@Override
	public String toString() {
		return MoreObjects.toStringHelper(LongMaxValue.class).add("value", value).toString();
	}
}
