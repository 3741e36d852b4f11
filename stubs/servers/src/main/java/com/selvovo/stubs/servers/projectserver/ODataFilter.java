// Stand-in for Project Server's OData query options, as the Project Server connector (081) sends them: the $filter
// expressions of its custom field list (/_api/ProjectServer/CustomFields), of its formatted id search
// (/_api/ProjectServer/Projects('...')/Tasks) and of its query language search (/_api/ProjectData/Tasks), and the
// $orderby of its change searches.
package com.selvovo.stubs.servers.projectserver;

import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.function.Function;
import java.util.function.Predicate;

/**
 * An OData (v3) {@code $filter} expression, parsed once and then tested against rows whose properties a resolver
 * gives: comparisons ({@code eq ne gt ge lt le}) of a property path with a literal ({@code 'text'},
 * {@code guid'...'}, {@code datetime'...'}, numbers with or without the {@code M} suffix, {@code true},
 * {@code false}, {@code null}), joined by {@code and} and {@code or}, grouped by parentheses. A resolver gives
 * strings, numbers, booleans or instants; guids compare without regard to case. Also the {@code $orderby} option.
 */
final class ODataFilter {

	/**
	 * A $filter that can't be parsed, answered as OData's 400.
	 */
	static final class SyntaxError extends Exception {
		private static final long serialVersionUID = 1L;

		SyntaxError(String message) {
			super(message);
		}
	}

	private static final class Guid {
		final String value;

		Guid(String value) {
			this.value = value;
		}
	}

	private final List<String> tokens;
	private int next;

	private ODataFilter(String filter) throws SyntaxError {
		this.tokens = tokenize(filter);
	}

	/**
	 * The rows that the filter takes; no filter takes every row.
	 */
	static Predicate<Function<String, Object>> parse(String filter) throws SyntaxError {
		if (filter == null || filter.trim().isEmpty()) {
			return row -> true;
		}
		ODataFilter parser = new ODataFilter(filter);
		Predicate<Function<String, Object>> predicate = parser.or();
		if (parser.next < parser.tokens.size()) {
			throw new SyntaxError("Syntax error at position " + parser.next + " in '" + filter + "'.");
		}
		return predicate;
	}

	/**
	 * The order of an $orderby option ({@code Name desc,Created}); none keeps the rows' order.
	 */
	static Comparator<Function<String, Object>> orderBy(String orderBy) {
		Comparator<Function<String, Object>> order = (a, b) -> 0;
		if (orderBy == null || orderBy.trim().isEmpty()) {
			return order;
		}
		for (String term : orderBy.split(",")) {
			String[] parts = term.trim().split("\\s+");
			String property = parts[0];
			boolean descending = parts.length > 1 && parts[1].equalsIgnoreCase("desc");
			Comparator<Function<String, Object>> byProperty = (a, b) -> compareNullsFirst(a.apply(property),
					b.apply(property));
			order = order.thenComparing(descending ? byProperty.reversed() : byProperty);
		}
		return order;
	}

	private Predicate<Function<String, Object>> or() throws SyntaxError {
		Predicate<Function<String, Object>> left = and();
		while (peekIs("or")) {
			next++;
			left = left.or(and());
		}
		return left;
	}

	private Predicate<Function<String, Object>> and() throws SyntaxError {
		Predicate<Function<String, Object>> left = primary();
		while (peekIs("and")) {
			next++;
			left = left.and(primary());
		}
		return left;
	}

	private Predicate<Function<String, Object>> primary() throws SyntaxError {
		if (peekIs("(")) {
			next++;
			Predicate<Function<String, Object>> inner = or();
			expect(")");
			return inner;
		}
		// Only a property, an operator and a literal are read here. OData v3 also has not,
		// arithmetic operators and functions such as substringof and startswith; this stub answers
		// any of those with a syntax error (an unknown operator), where the service would evaluate
		// them.
		String property = take();
		String operator = take().toLowerCase(Locale.ROOT);
		Object literal = literal(take());
		switch (operator) {
		case "eq":
			return row -> equal(row.apply(property), literal);
		case "ne":
			return row -> !equal(row.apply(property), literal);
		case "gt":
			return row -> compare(row.apply(property), literal, c -> c > 0);
		case "ge":
			return row -> compare(row.apply(property), literal, c -> c >= 0);
		case "lt":
			return row -> compare(row.apply(property), literal, c -> c < 0);
		case "le":
			return row -> compare(row.apply(property), literal, c -> c <= 0);
		default:
			throw new SyntaxError("Unknown operator '" + operator + "'.");
		}
	}

	private Object literal(String token) throws SyntaxError {
		if (token.equals("null")) {
			return null;
		} else if (token.equals("true") || token.equals("false")) {
			return Boolean.valueOf(token);
		} else if (token.startsWith("'")) {
			return unquote(token);
		} else if (token.startsWith("guid'")) {
			return new Guid(unquote(token.substring(4)));
		} else if (token.startsWith("datetime'")) {
			return instant(unquote(token.substring(8)));
		}
		// Every number becomes a double, so an Int64 literal beyond 2^53 (9007199254740992) loses
		// digits here, while OData keeps Edm.Int64 values exact.
		String number = token.replaceAll("[MmLlDdFf]$", "");
		try {
			return Double.valueOf(number);
		} catch (NumberFormatException e) {
			throw new SyntaxError("Unrecognized literal '" + token + "'.");
		}
	}

	private static Instant instant(String text) throws SyntaxError {
		try {
			return text.endsWith("Z") || text.matches(".*[+-]\\d\\d:\\d\\d$") ? java.time.OffsetDateTime.parse(text)
					.toInstant() : LocalDateTime.parse(text).toInstant(ZoneOffset.UTC);
		} catch (java.time.format.DateTimeParseException e) {
			throw new SyntaxError("Unrecognized date '" + text + "'.");
		}
	}

	private static boolean equal(Object value, Object literal) {
		if (value == null || literal == null) {
			return value == null && literal == null;
		}
		if (literal instanceof Guid) {
			return ((Guid) literal).value.equalsIgnoreCase(String.valueOf(value));
		}
		if (value instanceof Number && literal instanceof Number) {
			return ((Number) value).doubleValue() == ((Number) literal).doubleValue();
		}
		return value.equals(literal);
	}

	private static boolean compare(Object value, Object literal, Predicate<Integer> test) {
		if (value == null || literal == null) {
			return false;
		}
		if (value instanceof Number && literal instanceof Number) {
			return test.test(Double.compare(((Number) value).doubleValue(), ((Number) literal).doubleValue()));
		}
		if (value instanceof Instant && literal instanceof Instant) {
			return test.test(((Instant) value).compareTo((Instant) literal));
		}
		if (value instanceof String && literal instanceof String) {
			return test.test(((String) value).compareTo((String) literal));
		}
		return false;
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	private static int compareNullsFirst(Object a, Object b) {
		if (a == null || b == null) {
			return a == null ? (b == null ? 0 : -1) : 1;
		}
		if (a instanceof Number && b instanceof Number) {
			return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
		}
		return ((Comparable) a).compareTo(b);
	}

	private boolean peekIs(String token) {
		return next < tokens.size() && tokens.get(next).equalsIgnoreCase(token);
	}

	private String take() throws SyntaxError {
		if (next >= tokens.size()) {
			throw new SyntaxError("Unexpected end of the expression.");
		}
		return tokens.get(next++);
	}

	private void expect(String token) throws SyntaxError {
		if (!peekIs(token)) {
			throw new SyntaxError("')' or operator expected at position " + next + ".");
		}
		next++;
	}

	private static String unquote(String quoted) throws SyntaxError {
		if (quoted.length() < 2 || !quoted.startsWith("'") || !quoted.endsWith("'")) {
			throw new SyntaxError("Unterminated string literal " + quoted + ".");
		}
		return quoted.substring(1, quoted.length() - 1).replace("''", "'");
	}

	/**
	 * Words, parentheses and quoted literals (with a prefix such as guid or datetime), '' being a quote inside one.
	 */
	private static List<String> tokenize(String filter) throws SyntaxError {
		List<String> tokens = new ArrayList<>();
		int i = 0;
		while (i < filter.length()) {
			char c = filter.charAt(i);
			if (Character.isWhitespace(c)) {
				i++;
			} else if (c == '(' || c == ')') {
				tokens.add(String.valueOf(c));
				i++;
			} else {
				int start = i;
				while (i < filter.length() && !Character.isWhitespace(filter.charAt(i)) && filter.charAt(i) != '('
						&& filter.charAt(i) != ')' && filter.charAt(i) != '\'') {
					i++;
				}
				if (i < filter.length() && filter.charAt(i) == '\'') {
					i++;
					while (true) {
						if (i >= filter.length()) {
							throw new SyntaxError("Unterminated string literal in '" + filter + "'.");
						}
						if (filter.charAt(i) == '\'') {
							if (i + 1 < filter.length() && filter.charAt(i + 1) == '\'') {
								i += 2;
								continue;
							}
							i++;
							break;
						}
						i++;
					}
				}
				tokens.add(filter.substring(start, i));
			}
		}
		return tokens;
	}
}
