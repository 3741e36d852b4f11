package com.selvovo.artifacts.schema.constraint;

import com.selvovo.artifacts.schema.FieldConstraint;

/**
 * Constraints of string fields.
 */
public final class StringFieldConstraints {

	/**
	 * Values must not contain any of the given characters.
	 */
	public static final FieldConstraint<StringIllegalCharacters> ILLEGAL_CHARACTERS =
			FieldConstraint.create("string.illegalCharacters");

	/**
	 * Values must not contain characters above the given one (e.g. 127 for ASCII only).
	 */
	public static final FieldConstraint<StringMaximumCharacterValue> MAXIMUM_CHARACTER_VALUE =
			FieldConstraint.create("string.maximumCharacterValue");

	/**
	 * Values must not be longer than the given number of characters.
	 */
	public static final FieldConstraint<MaxLength> MAX_LENGTH = FieldConstraint.create("string.maxLength");

	/**
	 * Values must not be longer than the given number of bytes in the given encoding.
	 */
	public static final FieldConstraint<MaxLengthInBytes> MAX_LENGTH_IN_BYTES =
			FieldConstraint.create("string.maxLengthInBytes");

	/**
	 * Values must not contain line breaks.
	 */
	public static final FieldConstraint<Boolean> NO_LINE_BREAKS = FieldConstraint.create("string.noLineBreaks");

	/**
	 * Not instantiable. MAX_LENGTH counts characters, MAX_LENGTH_IN_BYTES counts encoded bytes.
	 * MAXIMUM_CHARACTER_VALUE and ILLEGAL_CHARACTERS both test single characters, one by an upper
	 * bound, one by a list.
	 */
	private StringFieldConstraints() {
		// constants only
	}
}
