// Stand-in for the query language (TQL) of Tosca Commander's REST API (the tqlString parameter of the Search task), as
// the Tosca connector (099) writes it: steps "->" (direct) and "=>" (all levels) over SUBPARTS, SUPERPART, an
// association's name or a type's name, an optional ":Type", conditions in brackets (==, !=, =? joined by AND and OR),
// "return" to answer an earlier step's objects that the later steps find something for, SORT and UNION.
package com.selvovo.stubs.servers.tosca;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;

/**
 * A parsed TQL query, such as {@code ->SORT(=>SUBPARTS:TCFolder[PossibleContent=="Folder;TestCase"], "- Revision")},
 * run from the object that the Search task was called on. String values are written with backslash escapes, so
 * {@code \/} stands for {@code /} and {@code \\} for {@code \}.
 */
final class ToscaQuery {

	/**
	 * How a query walks the stored objects.
	 */
	interface Navigation<T> {
		List<T> children(T object);

		/** The object's parent, or null at the top (the project isn't a result of a query). */
		T parent(T object);

		/** The objects of the object's association of the name, or null when the object has no such association. */
		List<T> association(T object, String name);

		String attribute(T object, String name);

		String typeName(T object);
	}

	/**
	 * One step: its arrow, whether it is the step answered, and what it walks to.
	 */
	private static final class Step {
		boolean deep;
		boolean answered;
		String name;
		String type;
		Condition condition;
		List<ToscaQuery> queries = new ArrayList<>();
		String sortBy;
		boolean descending;
	}

	/**
	 * A condition in brackets: alternatives (OR) of terms that must all hold (AND).
	 */
	private static final class Condition {
		final List<List<String[]>> alternatives = new ArrayList<>();

		<T> boolean matches(T object, Navigation<T> navigation) {
			for (List<String[]> terms : alternatives) {
				boolean all = true;
				for (String[] term : terms) {
					all &= holds(navigation.attribute(object, term[0]), term[1], term[2]);
				}
				if (all) {
					return true;
				}
			}
			return false;
		}

		private static boolean holds(String actual, String operator, String value) {
			String text = actual == null ? "" : actual;
			switch (operator) {
			case "==":
				return text.equals(value);
			case "!=":
				return !text.equals(value);
			default:
				return text.toLowerCase(Locale.ROOT).contains(value.toLowerCase(Locale.ROOT));
			}
		}
	}

	private final List<Step> steps = new ArrayList<>();

	private ToscaQuery() {
	}

	/**
	 * The query of the text.
	 *
	 * @throws IllegalArgumentException
	 *             when the text isn't a query
	 */
	static ToscaQuery parse(String text) {
		Parser parser = new Parser(text == null ? "" : text);
		ToscaQuery query = parser.query();
		parser.skipSpaces();
		if (parser.position < parser.text.length()) {
			throw parser.error("Unexpected text");
		}
		if (query.steps.isEmpty()) {
			throw parser.error("Empty query");
		}
		return query;
	}

	/**
	 * The objects that the query finds from the given ones, in the order found, each once.
	 */
	<T> List<T> run(List<T> from, Navigation<T> navigation) {
		return run(0, from, navigation);
	}

	private <T> List<T> run(int index, List<T> current, Navigation<T> navigation) {
		if (index == steps.size()) {
			return current;
		}
		Step step = steps.get(index);
		List<T> next = walk(step, current, navigation);
		if (step.answered) {
			List<T> answered = new ArrayList<>();
			for (T object : next) {
				if (!run(index + 1, List.of(object), navigation).isEmpty()) {
					answered.add(object);
				}
			}
			return answered;
		}
		return run(index + 1, next, navigation);
	}

	private static <T> List<T> walk(Step step, List<T> current, Navigation<T> navigation) {
		LinkedHashSet<T> found = new LinkedHashSet<>();
		switch (step.name) {
		case "SORT":
			List<T> sorted = new ArrayList<>(step.queries.get(0).run(current, navigation));
			Comparator<T> order = Comparator.comparing(object -> navigation.attribute(object, step.sortBy),
					ToscaQuery::compareValues);
			sorted.sort(step.descending ? order.reversed() : order);
			return sorted;
		case "UNION":
			for (ToscaQuery query : step.queries) {
				found.addAll(query.run(current, navigation));
			}
			return new ArrayList<>(found);
		case "SUBPARTS":
			for (T object : current) {
				collectChildren(object, step.deep, navigation, found);
			}
			break;
		case "SUPERPART":
			for (T object : current) {
				for (T parent = navigation.parent(object); parent != null; parent = navigation.parent(parent)) {
					found.add(parent);
					if (!step.deep) {
						break;
					}
				}
			}
			break;
		default:
			for (T object : current) {
				List<T> associated = navigation.association(object, step.name);
				if (associated != null) {
					collectAssociated(associated, step.name, step.deep, navigation, found);
				} else {
					// not an association of the object: the name of a type of its subparts
					LinkedHashSet<T> subparts = new LinkedHashSet<>();
					collectChildren(object, step.deep, navigation, subparts);
					subparts.stream().filter(subpart -> step.name.equals(navigation.typeName(subpart)))
							.forEach(found::add);
				}
			}
		}
		List<T> result = new ArrayList<>();
		for (T object : found) {
			if ((step.type == null || step.type.equals(navigation.typeName(object)))
					&& (step.condition == null || step.condition.matches(object, navigation))) {
				result.add(object);
			}
		}
		return result;
	}

	private static <T> void collectChildren(T object, boolean deep, Navigation<T> navigation, LinkedHashSet<T> found) {
		for (T child : navigation.children(object)) {
			found.add(child);
			if (deep) {
				collectChildren(child, true, navigation, found);
			}
		}
	}

	private static <T> void collectAssociated(List<T> associated, String name, boolean deep, Navigation<T> navigation,
			LinkedHashSet<T> found) {
		for (T object : associated) {
			if (found.add(object) && deep) {
				List<T> further = navigation.association(object, name);
				if (further != null) {
					collectAssociated(further, name, true, navigation, found);
				}
			}
		}
	}

	/**
	 * Numbers by their value, anything else as text; a missing value first.
	 */
	private static int compareValues(String left, String right) {
		if (left == null || right == null) {
			return left == null ? (right == null ? 0 : -1) : 1;
		}
		try {
			return Double.compare(Double.parseDouble(left), Double.parseDouble(right));
		} catch (NumberFormatException e) {
			return left.compareTo(right);
		}
	}

	/**
	 * Reads a query from its text, left to right.
	 */
	private static final class Parser {
		final String text;
		int position;

		Parser(String text) {
			this.text = text;
		}

		ToscaQuery query() {
			ToscaQuery query = new ToscaQuery();
			skipSpaces();
			while (text.startsWith("->", position) || text.startsWith("=>", position)) {
				query.steps.add(step());
				skipSpaces();
			}
			return query;
		}

		private Step step() {
			Step step = new Step();
			step.deep = text.charAt(position) == '=';
			position += 2;
			skipSpaces();
			String name = name();
			if (name.equals("return")) {
				step.answered = true;
				skipSpaces();
				name = name();
			}
			step.name = name;
			if ((name.equals("SORT") || name.equals("UNION")) && peek() == '(') {
				position++;
				step.queries.add(query());
				while (name.equals("UNION") && peek() == ',') {
					position++;
					step.queries.add(query());
				}
				if (name.equals("SORT")) {
					expect(',');
					skipSpaces();
					String order = string().trim();
					step.descending = order.startsWith("-");
					// "+ Revision" arrives as "  Revision" where the '+' of the URL was read as a space
					step.sortBy = order.replaceFirst("^[-+]", "").trim();
				}
				skipSpaces();
				expect(')');
				return step;
			}
			if (peek() == ':') {
				position++;
				step.type = name();
			}
			skipSpaces();
			if (peek() == '[') {
				position++;
				step.condition = condition();
				skipSpaces();
				expect(']');
			}
			return step;
		}

		private Condition condition() {
			Condition condition = new Condition();
			List<String[]> terms = new ArrayList<>();
			condition.alternatives.add(terms);
			while (true) {
				skipSpaces();
				String attribute = name();
				skipSpaces();
				String operator;
				if (text.startsWith("==", position) || text.startsWith("!=", position)
						|| text.startsWith("=?", position)) {
					operator = text.substring(position, position + 2);
					position += 2;
				} else {
					throw error("Unknown operator");
				}
				skipSpaces();
				terms.add(new String[] { attribute, operator, string() });
				skipSpaces();
				if (text.startsWith("OR ", position)) {
					position += 3;
					terms = new ArrayList<>();
					condition.alternatives.add(terms);
				} else if (text.startsWith("AND ", position)) {
					position += 4;
				} else {
					return condition;
				}
			}
		}

		private String name() {
			int start = position;
			while (position < text.length()
					&& (Character.isLetterOrDigit(text.charAt(position)) || text.charAt(position) == '_')) {
				position++;
			}
			if (start == position) {
				throw error("Name expected");
			}
			return text.substring(start, position);
		}

		private String string() {
			expect('"');
			StringBuilder value = new StringBuilder();
			while (position < text.length() && text.charAt(position) != '"') {
				if (text.charAt(position) == '\\' && position + 1 < text.length()) {
					position++;
				}
				value.append(text.charAt(position++));
			}
			expect('"');
			return value.toString();
		}

		private char peek() {
			return position < text.length() ? text.charAt(position) : 0;
		}

		private void expect(char c) {
			if (peek() != c) {
				throw error("'" + c + "' expected");
			}
			position++;
		}

		void skipSpaces() {
			while (position < text.length() && Character.isWhitespace(text.charAt(position))) {
				position++;
			}
		}

		IllegalArgumentException error(String message) {
			return new IllegalArgumentException(message + " at position " + position + " of the TQL query: " + text);
		}
	}
}
