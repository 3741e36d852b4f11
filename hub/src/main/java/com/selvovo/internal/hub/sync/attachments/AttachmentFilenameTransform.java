/*
 * Rewrites an attachment's filename so that it passes the character constraints of the filename
 * field. apply reads the filename from the builder, leaves an empty value alone, and writes back
 * the result of createValueMatchingCharacterConstraints. That method replaces every illegal
 * character, and then every character above the configured maximum value. The replacement is the
 * first of the preferred characters that passes conformsToCharacterConstraints itself, or the
 * empty string, which deletes the offending characters.
 */
package com.selvovo.internal.hub.sync.attachments;

import com.google.common.base.CharMatcher;
import com.google.common.collect.ImmutableList;
import com.selvovo.artifacts.schema.AttachmentFields;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.FieldConstraints;
import com.selvovo.artifacts.schema.constraint.StringFieldConstraints;
import com.selvovo.artifacts.schema.constraint.StringIllegalCharacters;
import com.selvovo.artifacts.schema.constraint.StringMaximumCharacterValue;
import com.selvovo.artifacts.types.AttachmentBuilder;

import java.util.List;

import org.springframework.stereotype.Component;

/**
 * Filename-specific transform. Ensures that the filename does not contain characters rejected by the filename field's
 * constraints.
 */
@Component
class AttachmentFilenameTransform {
	// Characters to replace invalid filename-characters in order of preference
	private static final List<String> FILENAME_CHARACTER_REPLACEMENTS = ImmutableList.of("_", "-");

	/**
	 * The filename must already be set on the builder, so call this only after the other fields
	 * have been mapped onto it.
	 */
	public void apply(AttachmentBuilder attachmentBuilder) {
		Field<String> filenameField = attachmentBuilder.getSchema().getFieldChecked(AttachmentFields.FILENAME);
		if (attachmentBuilder.isAttributeEmpty(filenameField)) {
			return;
		}
		FieldConstraints constraints = filenameField.getConstraints();
		String filename = attachmentBuilder.getAttributeChecked(filenameField);
		attachmentBuilder
				.setAttribute(filenameField, createValueMatchingCharacterConstraints(constraints, filename));
	}

	@SuppressWarnings("deprecation")
	String createValueMatchingCharacterConstraints(FieldConstraints constraints, String value) {
		// Illegal characters are handled before over-range ones. Each replacement is checked
		// against both constraints, so a replacement never brings back a rejected character.
		// Example: "/" is illegal and "_" is allowed, so "a/b" becomes "a_b". If "_" is also
		// illegal, the result is "a-b". If both candidates are illegal, the result is "ab".
		String newValue = value;
		if (constraints.hasConstraint(StringFieldConstraints.ILLEGAL_CHARACTERS)) {
			String illegalCharacters = constraints
					.<StringIllegalCharacters> getConfiguration(StringFieldConstraints.ILLEGAL_CHARACTERS)
					.getCharacters();
			String replacement = replacement(constraints);
			newValue = CharMatcher.anyOf(illegalCharacters).replaceFrom(newValue, replacement);
		}
		if (constraints.hasConstraint(StringFieldConstraints.MAXIMUM_CHARACTER_VALUE)) {
			String replacement = replacement(constraints);
			// Each char is compared by its numeric value, and the maximum is read from the
			// constraint again for every character tested. Example: with a maximum of 0x7F, an
			// accented letter is replaced and ASCII letters are kept.
			newValue = CharMatcher.forPredicate(
					c -> c > constraints
							.<StringMaximumCharacterValue> getConfiguration(
									StringFieldConstraints.MAXIMUM_CHARACTER_VALUE).getValue())
					.replaceFrom(newValue, replacement);
		}
		return newValue;
	}

	/**
	 * The empty-string fallback means offending characters are removed rather than substituted.
	 */
	private String replacement(FieldConstraints constraints) {
		// Use the first preferred replacement character that conforms to character constraints
		// Otherwise use the empty string
		return FILENAME_CHARACTER_REPLACEMENTS.stream()
				.filter(replacement -> conformsToCharacterConstraints(constraints, replacement)).findFirst()
				.orElse("");
	}

	@SuppressWarnings("deprecation")
	private boolean conformsToCharacterConstraints(FieldConstraints constraints, String text) {
		// A candidate fails if any of its characters is in the illegal set.
		if (constraints.hasConstraint(StringFieldConstraints.ILLEGAL_CHARACTERS)
				&& CharMatcher
						.anyOf(text)
						.matchesAnyOf(
								constraints.<StringIllegalCharacters> getConfiguration(
										StringFieldConstraints.ILLEGAL_CHARACTERS).getCharacters())) {
			return false;
		}
		if (constraints.hasConstraint(StringFieldConstraints.MAXIMUM_CHARACTER_VALUE)) {
			char characterMaxValue = constraints.<StringMaximumCharacterValue> getConfiguration(
					StringFieldConstraints.MAXIMUM_CHARACTER_VALUE).getValue();
			if (CharMatcher.forPredicate(c -> c > characterMaxValue).matchesAnyOf(text)) {
				return false;
			}
		}
		// With no character constraints every candidate conforms, so "_" is used.
		return true;
	}
}
