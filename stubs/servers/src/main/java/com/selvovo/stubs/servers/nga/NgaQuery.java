// Stand-in for the query language of ALM Octane's REST API (the query parameter), as the Octane connector (073)
// writes it: conditions joined by ';' (and) and '||' (or), the operators EQ, GE, GT, LE, LT, IN and '=', string
// values in carets, bare values, and cross filters on referenced entities in braces.
package com.selvovo.stubs.servers.nga;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A parsed query of the Octane REST API, such as {@code "subtype EQ ^defect^;release EQ {id EQ ^701^}"}, matched
 * against stored entities. A cross filter ({@code {...}}) is matched against the entity that a reference points to.
 */
final class NgaQuery {

	/**
	 * Only these operators are read. A condition with BTW or with a leading ! (negation), both of
	 * which Octane's query language has, gives IllegalArgumentException here.
	 */
	private static final Pattern CONDITION = Pattern
			.compile("(?s)\\s*([A-Za-z_][A-Za-z0-9_.]*)\\s*(?:(EQ|GE|GT|LE|LT|IN)\\s+|(=))\\s*(.*?)\\s*");

	/** Conditions that must all hold; each holds when one of its alternatives does. */
	private final List<List<Condition>> clauses = new ArrayList<>();

	private NgaQuery() {
	}

	/**
	 * The query of the parameter's value, which may be wrapped in double quotes; a blank or missing query matches
	 * every entity.
	 *
	 * @throws IllegalArgumentException
	 *             when the query can't be read
	 */
	static NgaQuery parse(String text) {
		NgaQuery query = new NgaQuery();
		String trimmed = text == null ? "" : text.trim();
		if (trimmed.length() >= 2 && trimmed.startsWith("\"") && trimmed.endsWith("\"")) {
			trimmed = trimmed.substring(1, trimmed.length() - 1);
		}
		for (String clause : split(trimmed, ";")) {
			if (clause.trim().isEmpty()) {
				continue;
			}
			List<Condition> alternatives = new ArrayList<>();
			for (String alternative : split(clause, "||")) {
				alternatives.add(condition(alternative));
			}
			query.clauses.add(alternatives);
		}
		return query;
	}

	/**
	 * Whether the entity matches.
	 *
	 * @param lookup
	 *            the stored entity of an id, for cross filters, or null
	 * @param currentUser
	 *            the id that {@code [current_user]} stands for
	 */
	boolean matches(JsonObject entity, Function<String, JsonObject> lookup, String currentUser) {
		for (List<Condition> alternatives : clauses) {
			boolean any = false;
			for (Condition condition : alternatives) {
				if (condition.matches(entity, lookup, currentUser)) {
					any = true;
					break;
				}
			}
			if (!any) {
				return false;
			}
		}
		return true;
	}

	/**
	 * One condition: a field, an operator and a value, which is a text, a list of texts (IN) or a nested query.
	 */
	private static final class Condition {
		final String field;
		final String operator;
		final List<String> values;
		final NgaQuery nested;

		Condition(String field, String operator, List<String> values, NgaQuery nested) {
			this.field = field;
			this.operator = operator;
			this.values = values;
			this.nested = nested;
		}

		boolean matches(JsonObject entity, Function<String, JsonObject> lookup, String currentUser) {
			for (JsonElement value : valuesOf(entity, field)) {
				if (matchesValue(value, lookup, currentUser)) {
					return true;
				}
			}
			return false;
		}

		private boolean matchesValue(JsonElement value, Function<String, JsonObject> lookup, String currentUser) {
			if (nested != null) {
				if (!value.isJsonObject() || !value.getAsJsonObject().has("id")) {
					return false;
				}
				JsonObject reference = value.getAsJsonObject();
				JsonObject target = lookup.apply(reference.get("id").getAsString());
				return nested.matches(target == null ? reference : target, lookup, currentUser);
			}
			String actual = value.isJsonObject() && value.getAsJsonObject().has("id")
					? value.getAsJsonObject().get("id").getAsString()
					: value.isJsonPrimitive() ? value.getAsString() : null;
			if (actual == null) {
				return false;
			}
			if ("IN".equals(operator)) {
				for (String candidate : values) {
					if (candidate.equals(actual) || "[current_user]".equals(candidate) && actual.equals(currentUser)) {
						return true;
					}
				}
				return false;
			}
			String expected = values.get(0);
			if ("EQ".equals(operator) || "=".equals(operator)) {
				return expected.equals(actual);
			}
			int comparison = compare(actual, expected);
			switch (operator) {
			case "GE":
				return comparison >= 0;
			case "GT":
				return comparison > 0;
			case "LE":
				return comparison <= 0;
			default:
				return comparison < 0;
			}
		}
	}

	/**
	 * The values of the entity's field: the elements of a multi-reference ({@code data}), the field's value, or, for
	 * a field that the entity lacks, the values of that name in its change set (history logs).
	 */
	private static List<JsonElement> valuesOf(JsonObject entity, String field) {
		List<JsonElement> values = new ArrayList<>();
		JsonElement value = entity.get(field);
		if (value == null || value.isJsonNull()) {
			JsonElement changeSet = entity.get("change_set");
			if (changeSet != null && changeSet.isJsonArray()) {
				for (JsonElement change : changeSet.getAsJsonArray()) {
					JsonElement changed = change.getAsJsonObject().get(field);
					if (changed != null && !changed.isJsonNull()) {
						values.add(changed);
					}
				}
			}
		} else if (value.isJsonObject() && value.getAsJsonObject().has("data")) {
			JsonArray data = value.getAsJsonObject().getAsJsonArray("data");
			data.forEach(values::add);
		} else {
			values.add(value);
		}
		return values;
	}

	/**
	 * Compares as points in time, else as numbers, else as texts.
	 */
	private static int compare(String actual, String expected) {
		try {
			return Instant.parse(actual).compareTo(Instant.parse(expected));
		} catch (DateTimeParseException e) {
			// not dates
		}
		try {
			return Double.compare(Double.parseDouble(actual), Double.parseDouble(expected));
		} catch (NumberFormatException e) {
			return actual.compareTo(expected);
		}
	}

	private static Condition condition(String text) {
		Matcher matcher = CONDITION.matcher(text);
		if (!matcher.matches()) {
			throw new IllegalArgumentException("Cannot read the query condition '" + text.trim() + "'");
		}
		String operator = matcher.group(2) != null ? matcher.group(2) : matcher.group(3);
		String value = matcher.group(4);
		// {null} stands for a null reference in Octane's queries, but here it fails as a condition
		// that can't be read.
		if (value.startsWith("{") && value.endsWith("}")) {
			return new Condition(matcher.group(1), operator, null, parse(value.substring(1, value.length() - 1)));
		}
		if ("IN".equals(operator)) {
			List<String> values = new ArrayList<>();
			for (String part : Arrays.asList(value.split(","))) {
				values.add(unquote(part.trim()));
			}
			return new Condition(matcher.group(1), operator, values, null);
		}
		return new Condition(matcher.group(1), operator, List.of(unquote(value)), null);
	}

	/**
	 * A value in carets, whose special characters the client sent percent-encoded, or a bare value.
	 */
	private static String unquote(String value) {
		if (value.length() >= 2 && value.startsWith("^") && value.endsWith("^")) {
			return URLDecoder.decode(value.substring(1, value.length() - 1).replace("+", "%2B"),
					StandardCharsets.UTF_8);
		}
		return value;
	}

	/**
	 * Splits at the separator where it stands outside braces and carets.
	 */
	private static List<String> split(String text, String separator) {
		List<String> parts = new ArrayList<>();
		int depth = 0;
		boolean inCarets = false;
		int start = 0;
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			if (c == '^') {
				inCarets = !inCarets;
			} else if (!inCarets && c == '{') {
				depth++;
			} else if (!inCarets && c == '}') {
				depth--;
			} else if (!inCarets && depth == 0 && text.startsWith(separator, i)) {
				parts.add(text.substring(start, i));
				start = i + separator.length();
				i = start - 1;
			}
		}
		parts.add(text.substring(start));
		return parts;
	}
}
