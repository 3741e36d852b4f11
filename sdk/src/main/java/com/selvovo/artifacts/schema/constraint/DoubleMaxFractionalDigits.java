package com.selvovo.artifacts.schema.constraint;

import com.google.common.base.MoreObjects;

import java.util.Objects;

import org.eclipse.jdt.annotation.Nullable;

/**
 * Configuration of {@link DoubleFieldConstraints#MAX_FRACTIONAL_DIGITS}.
 */
public final class DoubleMaxFractionalDigits {

	/**
	 * Digits after the decimal point: with 2, 3.14 fits and 3.141 has one digit too many.
	 */
	private final int fractionalDigits;

	public DoubleMaxFractionalDigits(int fractionalDigits) {
		// Stored as given; equality and hash use this count alone.
		this.fractionalDigits = fractionalDigits;
	}

	public int getFractionalDigits() {
		return fractionalDigits;
	}

	@Override
	public boolean equals(@Nullable Object obj) {
		if (!(obj instanceof DoubleMaxFractionalDigits)) {
			return false;
		}
		DoubleMaxFractionalDigits other = (DoubleMaxFractionalDigits) obj;
		return fractionalDigits == other.fractionalDigits;
	}

	@Override
	public int hashCode() {
		return Objects.hash(fractionalDigits);
	}

	@Override
	public String toString() {
		return MoreObjects.toStringHelper(DoubleMaxFractionalDigits.class)
				.add("fractionalDigits", fractionalDigits).toString();
	}
}
