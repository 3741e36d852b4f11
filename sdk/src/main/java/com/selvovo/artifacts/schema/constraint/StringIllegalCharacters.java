package com.selvovo.artifacts.schema.constraint;

import com.google.common.base.MoreObjects;
import com.google.common.base.Preconditions;

import java.util.Objects;

import org.eclipse.jdt.annotation.Nullable;

/**
 * Configuration of {@link StringFieldConstraints#ILLEGAL_CHARACTERS}: the characters a value must not contain.
 */
public final class StringIllegalCharacters {

	/**
	 * Each character of the string is forbidden; order and repeats do not change which characters
	 * are forbidden.
	 */
	private final String characters;

	public StringIllegalCharacters(String characters) {
		this.characters = Preconditions.checkNotNull(characters);
	}

	public String getCharacters() {
		return characters;
	}

	@Override
	public boolean equals(@Nullable Object obj) {
		if (!(obj instanceof StringIllegalCharacters)) {
			return false;
		}
		StringIllegalCharacters other = (StringIllegalCharacters) obj;
		// Compared as exact strings, so "ab" and "ba" forbid the same characters yet are unequal
		// configurations.
		return characters.equals(other.characters);
	}

	@Override
	public int hashCode() {
		return Objects.hash(characters);
	}

	@Override
	public String toString() {
		return MoreObjects.toStringHelper(StringIllegalCharacters.class).add("characters", characters).toString();
	}
}
