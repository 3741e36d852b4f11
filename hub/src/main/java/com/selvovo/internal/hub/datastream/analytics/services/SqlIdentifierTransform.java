/*
 * Turns any non-empty string into an upper-case SQL identifier. Camel case is split with
 * underscores, every character outside ASCII letters, digits, underscore and dollar becomes an
 * underscore, and runs of underscores are collapsed and trimmed.
 */
package com.selvovo.internal.hub.datastream.analytics.services;

import static com.google.common.base.Preconditions.checkArgument;
import static com.google.common.base.Preconditions.checkNotNull;

import com.google.common.base.CharMatcher;

import java.util.Locale;
import java.util.function.Function;

import org.eclipse.jdt.annotation.Nullable;

class SqlIdentifierTransform implements Function<String, String> {

	private final CharMatcher specialCharacterMatcher = CharMatcher.inRange('a', 'z')
			.or(CharMatcher.inRange('A', 'Z'))
			.or(CharMatcher.inRange('0', '9')).or(CharMatcher.anyOf("_$"))
			.negate();

	@Override
	public String apply(@Nullable String identifier) {
		checkNotNull(identifier);
		checkArgument(!identifier.isEmpty());
		// For example, userStory becomes USER_STORY, my-field name becomes MY_FIELD_NAME,
		// HTTPServer becomes HTTPSERVER, and !!! becomes an empty string.
		return CharMatcher
				.is('_')//
				.trimAndCollapseFrom(
						specialCharacterMatcher.replaceFrom(
								toSnakeCase(identifier),
								'_'),
						'_')
				.toUpperCase(Locale.ENGLISH);
	}

	private String toSnakeCase(String identifier) {
		String string = identifier;
		for (int x = 1; x < string.length(); x++) {
			final char prior = string.charAt(x - 1);
			final char current = string.charAt(x);
			//if the characters are both letters, but the cases changed, add an underscore in between
			if (Character.isLetter(prior) && Character.isLetter(current)
					&& Character.isLowerCase(prior) && Character.isUpperCase(current)) {
				string = string.substring(0, x) + "_" + string.substring(x);
				// Skipping past the inserted underscore makes the loop's next step compare the
				// moved capital with the character after it.
				x++; //need to increase counter since string has an extra character inserted
			}
		}
		return string;
	}

}
