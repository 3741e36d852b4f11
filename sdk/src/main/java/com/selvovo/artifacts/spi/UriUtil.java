package com.selvovo.artifacts.spi;

import com.google.common.escape.Escaper;
import com.google.common.net.UrlEscapers;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Fills the {@code {name}} variables of a URI template with values, in the order the variables appear. A variable
 * written {@code {name:unencoded}} takes its value as is; the others are escaped. Context variables
 * {@code {#name}} are left for the {@code RestClient} to fill.
 */
public final class UriUtil {

	/**
	 * Matches "{name}" or "{name:unencoded}" but not "{#name}"; "{name:other}" does not match and
	 * stays literal, and "{}" matches and takes a value.
	 */
	private static final Pattern VARIABLE = Pattern.compile("\\{(?!#)([^{}:]*)(:unencoded)?\\}");

	private UriUtil() {
	}

	/**
	 * Escapes values for a path, leaving '/' as is.
	 */
	public static String replaceUriVariables(String template, Object... values) {
		return replace(template, UrlEscapers.urlFragmentEscaper(), values);
	}

	/**
	 * Escapes values as single path segments, so '/' is escaped too.
	 */
	public static String replacePathSegments(String template, Object... values) {
		return replace(template, UrlEscapers.urlPathSegmentEscaper(), values);
	}

	/**
	 * Escapes values as form parameters (a space becomes '+').
	 */
	public static String replaceFormParameters(String template, Object... values) {
		return replace(template, UrlEscapers.urlFormParameterEscaper(), values);
	}

	private static String replace(String template, Escaper escaper, Object... values) {
		Matcher matcher = VARIABLE.matcher(template);
		StringBuilder result = new StringBuilder();
		int index = 0;
		while (matcher.find()) {
			// Values are taken by position, not by name: "/{x}/{x}" uses two values. Values left
			// over are ignored.
			if (index >= values.length) {
				throw new IllegalArgumentException("Too few values for " + template);
			}
			// A null value becomes the text "null".
			String value = String.valueOf(values[index++]);
			String replacement = matcher.group(2) != null ? value : escaper.escape(value);
			// Quoting is needed because appendReplacement reads '$' and '\' as group references; a
			// value like "a$1" would otherwise fail or be altered.
			matcher.appendReplacement(result, Matcher.quoteReplacement(replacement));
		}
		// Adds the text after the last variable; a template without variables comes back
		// unchanged.
		matcher.appendTail(result);
		return result.toString();
	}
}
