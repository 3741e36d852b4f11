package com.selvovo.artifacts.schema.constraint;

import com.google.common.base.MoreObjects;

import java.util.Objects;

import org.eclipse.jdt.annotation.Nullable;

/**
 * Configuration of {@link StringFieldConstraints#MAXIMUM_CHARACTER_VALUE}: the highest character a value may
 * contain.
 */
public final class StringMaximumCharacterValue {

	/**
	 * A char is one UTF-16 unit, so the bound is at most 0xFFFF. With 127, 'é' (233) is above it.
	 */
	private final char value;

	public StringMaximumCharacterValue(char value) {
		this.value = value;
	}

	public char getValue() {
		return value;
	}

	@Override
	public boolean equals(@Nullable Object obj) {
		if (!(obj instanceof StringMaximumCharacterValue)) {
			return false;
		}
		StringMaximumCharacterValue other = (StringMaximumCharacterValue) obj;
		// Equal by the char value alone; the class is final, so instanceof keeps this symmetric.
		return value == other.value;
	}

	@Override
	public int hashCode() {
		return Objects.hash(value);
	}

	@Override
	public String toString() {
		return MoreObjects.toStringHelper(StringMaximumCharacterValue.class).add("value", value).toString();
	}
}
