// Stand-in for the OData query options of Aras Innovator's REST API ($select, nested $expand, and $filter with eq, and,
// or), as the Innovator connector (063) sends them; used by InnovatorServer.
package com.selvovo.stubs.servers.innovator;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;

/**
 * Stand-in for Aras Innovator's OData REST API, as the Innovator connector (063) calls it: the query options that
 * connector sends, read as the server reads them. {@code $select} and {@code $expand} (nested, with
 * {@code ;}-separated {@code $select} and {@code $expand} inside the parentheses) and {@code $filter} of
 * {@code eq} comparisons joined by {@code and}/{@code or}, with quoted ({@code ''} for a quote) or bare values.
 */
final class InnovatorQuery {

	/**
	 * What a request selects and expands of an item, and of each expanded property or relationship.
	 */
	static final class Options {
		/** The selected properties; null selects all. */
		Set<String> select;
		final Map<String, Options> expand = new LinkedHashMap<>();

		boolean selects(String name) {
			return select == null || select.contains(name) || expand.containsKey(name);
		}
	}

	/**
	 * One {@code name eq value} of a filter.
	 */
	static final class Comparison {
		final String property;
		final String value;

		Comparison(String property, String value) {
			this.property = property;
			this.value = value;
		}
	}

	/**
	 * A query that the server can't read; answered as the server's "Bad $format syntax" error.
	 */
	static final class BadSyntaxException extends RuntimeException {
		private static final long serialVersionUID = 1L;

		BadSyntaxException(String near) {
			super("Bad $format syntax near '" + near + "'");
		}
	}

	private InnovatorQuery() {
	}

	static Options options(String select, String expand) {
		Options options = new Options();
		if (select != null && !select.isEmpty()) {
			options.select = new LinkedHashSet<>();
			for (String name : split(select, ',')) {
				options.select.add(name.trim());
			}
		}
		if (expand != null && !expand.isEmpty()) {
			addExpand(options, expand);
		}
		return options;
	}

	private static void addExpand(Options options, String expand) {
		for (String entry : split(expand, ',')) {
			String text = entry.trim();
			int open = text.indexOf('(');
			String name = open < 0 ? text : text.substring(0, open).trim();
			if (name.isEmpty() || open >= 0 && !text.endsWith(")")) {
				throw new BadSyntaxException(text);
			}
			Options nested = options.expand.computeIfAbsent(name, key -> new Options());
			if (open >= 0) {
				for (String option : split(text.substring(open + 1, text.length() - 1), ';')) {
					String trimmed = option.trim();
					if (trimmed.startsWith("$select=")) {
						nested.select = nested.select == null ? new LinkedHashSet<>() : nested.select;
						for (String selected : split(trimmed.substring(8), ',')) {
							nested.select.add(selected.trim());
						}
					} else if (trimmed.startsWith("$expand=")) {
						addExpand(nested, trimmed.substring(8));
					} else if (!trimmed.isEmpty()) {
						throw new BadSyntaxException(trimmed);
					}
				}
			}
		}
	}

	/**
	 * The parts of the text between separators outside parentheses.
	 */
	private static List<String> split(String text, char separator) {
		List<String> parts = new ArrayList<>();
		int depth = 0;
		int start = 0;
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			if (c == '(') {
				depth++;
			} else if (c == ')') {
				depth--;
			} else if (c == separator && depth == 0) {
				parts.add(text.substring(start, i));
				start = i + 1;
			}
		}
		if (depth != 0) {
			throw new BadSyntaxException(text);
		}
		parts.add(text.substring(start));
		return parts;
	}

	/**
	 * The filter as alternatives ({@code or}) of comparisons that must all hold ({@code and}); an empty list for no
	 * filter.
	 */
	static List<List<Comparison>> filter(String filter) {
		List<List<Comparison>> alternatives = new ArrayList<>();
		if (filter == null || filter.trim().isEmpty()) {
			return alternatives;
		}
		List<String> tokens = tokens(filter);
		List<Comparison> all = new ArrayList<>();
		int i = 0;
		while (true) {
			// Only eq comparisons joined by and or or are read, with and binding tighter and no
			// grouping in parentheses. OData also defines ne, gt, ge, lt, le, not, functions such
			// as contains, and parentheses, none of which this stub reads.
			if (i + 2 >= tokens.size() || !"eq".equalsIgnoreCase(tokens.get(i + 1))) {
				throw new BadSyntaxException(String.join(" ", tokens.subList(i, tokens.size())));
			}
			all.add(new Comparison(tokens.get(i), unquote(tokens.get(i + 2))));
			i += 3;
			if (i == tokens.size()) {
				alternatives.add(all);
				return alternatives;
			}
			if ("or".equalsIgnoreCase(tokens.get(i))) {
				alternatives.add(all);
				all = new ArrayList<>();
			} else if (!"and".equalsIgnoreCase(tokens.get(i))) {
				throw new BadSyntaxException(tokens.get(i));
			}
			i++;
		}
	}

	/**
	 * Whether the item's properties, as the function gives them as text, match the filter.
	 */
	static boolean matches(List<List<Comparison>> filter, Function<String, String> property) {
		if (filter.isEmpty()) {
			return true;
		}
		for (List<Comparison> comparisons : filter) {
			boolean all = true;
			for (Comparison comparison : comparisons) {
				String value = property.apply(comparison.property);
				all &= value != null && value.equalsIgnoreCase(comparison.value);
			}
			if (all) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Words and quoted values, quotes kept.
	 */
	private static List<String> tokens(String text) {
		List<String> tokens = new ArrayList<>();
		int i = 0;
		while (i < text.length()) {
			char c = text.charAt(i);
			if (Character.isWhitespace(c)) {
				i++;
			} else if (c == '\'') {
				int end = i + 1;
				while (true) {
					if (end >= text.length()) {
						throw new BadSyntaxException(text.substring(i));
					}
					if (text.charAt(end) == '\'') {
						if (end + 1 < text.length() && text.charAt(end + 1) == '\'') {
							end += 2;
							continue;
						}
						break;
					}
					end++;
				}
				tokens.add(text.substring(i, end + 1));
				i = end + 1;
			} else {
				int end = i;
				while (end < text.length() && !Character.isWhitespace(text.charAt(end))) {
					end++;
				}
				tokens.add(text.substring(i, end));
				i = end;
			}
		}
		return tokens;
	}

	private static String unquote(String token) {
		return token.startsWith("'") ? token.substring(1, token.length() - 1).replace("''", "'") : token;
	}
}
