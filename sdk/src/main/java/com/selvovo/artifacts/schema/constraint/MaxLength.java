package com.selvovo.artifacts.schema.constraint;

import com.google.common.base.MoreObjects;

import java.util.Objects;

import org.eclipse.jdt.annotation.Nullable;

/**
 * Configuration of {@link StringFieldConstraints#MAX_LENGTH}: the most characters a value may have.
 */
public final class MaxLength {

	/**
	 * Counted in characters, not bytes; a byte limit in an encoding is MaxLengthInBytes.
	 */
	private final int maxLength;

	public MaxLength(int maxLength) {
		this.maxLength = maxLength;
	}

	public int getMaxLength() {
		return maxLength;
	}

	@Override
	public boolean equals(@Nullable Object obj) {
		if (!(obj instanceof MaxLength)) {
			return false;
		}
		MaxLength other = (MaxLength) obj;
		// Equal by the limit alone; the class is final, so instanceof keeps this symmetric.
		return maxLength == other.maxLength;
	}

	@Override
	public int hashCode() {
		return Objects.hash(maxLength);
	}

	@Override
	public String toString() {
		return MoreObjects.toStringHelper(MaxLength.class).add("maxLength", maxLength).toString();
	}
}
