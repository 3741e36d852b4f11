package com.selvovo.artifacts.spi.schema;

import com.selvovo.artifacts.schema.FieldConstraint;
import com.selvovo.artifacts.schema.constraint.MaxLength;
import com.selvovo.artifacts.schema.constraint.MaxLengthInBytes;
import com.selvovo.artifacts.schema.constraint.StringFieldConstraints;
import com.selvovo.artifacts.schema.constraint.StringIllegalCharacters;
import com.selvovo.artifacts.schema.constraint.StringMaximumCharacterValue;

import java.nio.charset.Charset;

/**
 * Builds string fields; their values have no line breaks unless {@link #withLineBreaks()} is given.
 */
public class StringFieldBuilder extends FieldBuilder<String, StringFieldBuilder> {

	static final FieldConstraint<String> CONTAINS = FieldConstraint.create("string.contains");

	StringFieldBuilder() {
		super(String.class, null, false);
		// Set at construction so string fields are single-line by default; withLineBreaks removes
		// it.
		constraint(StringFieldConstraints.NO_LINE_BREAKS, Boolean.TRUE);
	}

	public StringFieldBuilder withLineBreaks() {
		return removeConstraint(StringFieldConstraints.NO_LINE_BREAKS);
	}

	/**
	 * The maximum number of characters.
	 */
	public StringFieldBuilder maxLength(int maxLength) {
		return constraint(StringFieldConstraints.MAX_LENGTH, new MaxLength(maxLength));
	}

	/**
	 * The maximum number of bytes in the given encoding.
	 */
	public StringFieldBuilder maxLengthInBytes(int maxLength, Charset charset) {
		// Counts bytes, not characters: in UTF-8, é is one character but two bytes.
		return constraint(StringFieldConstraints.MAX_LENGTH_IN_BYTES, new MaxLengthInBytes(maxLength, charset));
	}

	/**
	 * Values hold the given text, for example the "@" of an email address.
	 */
	public StringFieldBuilder contains(String text) {
		// Stored under a key of this builder rather than a shared string constraint key.
		return constraint(CONTAINS, text);
	}

	/**
	 * Characters that values may not hold.
	 */
	public StringFieldBuilder illegalCharacters(String characters) {
		return constraint(StringFieldConstraints.ILLEGAL_CHARACTERS, new StringIllegalCharacters(characters));
	}

	/**
	 * The greatest character that values may hold, for example to exclude characters outside a character set.
	 */
	public StringFieldBuilder maximumCharacterValue(char value) {
		// Compares UTF-16 char values, so (char) 127 admits only ASCII, and characters outside the
		// Basic Multilingual Plane are surrogate pairs.
		return constraint(StringFieldConstraints.MAXIMUM_CHARACTER_VALUE, new StringMaximumCharacterValue(value));
	}
}
