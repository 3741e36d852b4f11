// Stand-in for Salesforce's SOQL, as the Salesforce connector (092) sends it in the q parameter of its REST
// queries: SELECT of fields, parent fields (ContentDocument.Title) and child subqueries ((SELECT Id FROM Attachments)),
// FROM one object, WHERE conditions joined by AND (=, != on text, booleans and null, = LAST_N_DAYS:n, IN (subquery)),
// ORDER BY and LIMIT, run over the records that the stand-in stores.
package com.selvovo.stubs.servers.salesforce;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * One SOQL query of the Salesforce stand-in, parsed, and its run over the stand-in's records.
 */
final class Soql {

	/**
	 * A query that the tool refuses, answered with its error code (MALFORMED_QUERY, INVALID_FIELD, INVALID_TYPE).
	 */
	static final class QueryException extends RuntimeException {

		private static final long serialVersionUID = 1L;

		final String errorCode;

		QueryException(String errorCode, String message) {
			super(message);
			this.errorCode = errorCode;
		}
	}

	/**
	 * One condition of the WHERE clause.
	 */
	private static final class Condition {
		String path;
		String operator;
		JsonElement literal;
		Integer lastNDays;
		Soql subquery;
	}

	/**
	 * One item of the ORDER BY clause.
	 */
	private static final class Order {
		String path;
		boolean descending;
		boolean nullsFirst;
	}

	/** Field paths (String) and child subqueries (Soql), in the order selected. */
	private final List<Object> select = new ArrayList<>();
	private String from;
	private final List<Condition> where = new ArrayList<>();
	private final List<Order> orderBy = new ArrayList<>();
	private Integer limit;

	private Soql() {
	}

	static Soql parse(String text) {
		Parser parser = new Parser(tokenize(text));
		Soql query = parser.query();
		if (parser.at < parser.tokens.size()) {
			throw malformed("unexpected token: " + parser.tokens.get(parser.at));
		}
		return query;
	}

	/**
	 * The records of the FROM object that the query selects, each with its "attributes" and the selected values.
	 */
	List<JsonObject> run(SalesforceServer server) {
		SalesforceServer.SObjectType type = server.sobjectType(from);
		if (type == null) {
			throw new QueryException("INVALID_TYPE", "sObject type '" + from + "' is not supported.");
		}
		return answer(server, type, server.recordsOf(type));
	}

	private List<JsonObject> answer(SalesforceServer server, SalesforceServer.SObjectType type,
			List<SalesforceServer.SObject> records) {
		check(server, type);
		List<SalesforceServer.SObject> rows = records.stream().filter(row -> matches(server, row))
				.collect(Collectors.toList());
		for (int i = orderBy.size() - 1; i >= 0; i--) {
			Order order = orderBy.get(i);
			rows.sort((a, b) -> compare(value(server, a, order.path), value(server, b, order.path), order));
		}
		if (limit != null && rows.size() > limit) {
			rows = rows.subList(0, limit);
		}
		List<JsonObject> result = new ArrayList<>();
		for (SalesforceServer.SObject row : rows) {
			JsonObject out = new JsonObject();
			out.add("attributes", server.attributesOf(row));
			for (Object item : select) {
				if (item instanceof Soql) {
					Soql child = (Soql) item;
					out.add(child.from, child.children(server, row));
				} else {
					select(server, row, (String) item, out);
				}
			}
			result.add(out);
		}
		return result;
	}

	/**
	 * A child subquery of the row: its FROM names a child relationship of the row's object; null when it has no rows.
	 */
	private JsonElement children(SalesforceServer server, SalesforceServer.SObject parent) {
		JsonObject relationship = parent.type.childRelationship(from);
		List<SalesforceServer.SObject> children = server.childrenOf(parent, relationship);
		List<JsonObject> rows = answer(server, server.sobjectType(relationship.get("childSObject").getAsString()),
				children);
		if (rows.isEmpty()) {
			return JsonNull.INSTANCE;
		}
		JsonObject result = new JsonObject();
		result.addProperty("totalSize", rows.size());
		result.addProperty("done", true);
		JsonArray records = new JsonArray();
		rows.forEach(records::add);
		result.add("records", records);
		return result;
	}

	/**
	 * Refuses fields the object doesn't have, as the tool does before it runs the query.
	 */
	private void check(SalesforceServer server, SalesforceServer.SObjectType type) {
		List<String> paths = new ArrayList<>();
		for (Object item : select) {
			if (item instanceof String) {
				paths.add((String) item);
			} else if (type.childRelationship(((Soql) item).from) == null) {
				throw new QueryException("INVALID_TYPE", "Didn't understand relationship '" + ((Soql) item).from
						+ "' in FROM part of query call.");
			}
		}
		where.forEach(condition -> paths.add(condition.path));
		orderBy.forEach(order -> paths.add(order.path));
		for (String path : paths) {
			String[] parts = path.split("\\.");
			SalesforceServer.SObjectType owner = type;
			if (parts.length == 2) {
				JsonObject reference = type.referenceByRelationship(parts[0]);
				owner = reference == null ? null
						: server.sobjectType(reference.getAsJsonArray("referenceTo").get(0).getAsString());
			}
			// A path through more than one relationship is refused here, while SOQL follows up to
			// five levels of parent relationships.
			if (parts.length > 2 || owner == null || owner.field(parts[parts.length - 1]) == null) {
				throw new QueryException("INVALID_FIELD", "No such column '" + path + "' on entity '" + type.name
						+ "'. If you are attempting to use a custom field, be sure to append the '__c' after the custom "
						+ "field name.");
			}
		}
	}

	private boolean matches(SalesforceServer server, SalesforceServer.SObject row) {
		for (Condition condition : where) {
			JsonElement value = value(server, row, condition.path);
			boolean match;
			if (condition.subquery != null) {
				Set<String> ids = new HashSet<>();
				for (JsonObject selected : condition.subquery.run(server)) {
					JsonElement id = selected.get((String) condition.subquery.select.get(0));
					if (id != null && !id.isJsonNull()) {
						ids.add(id.getAsString());
					}
				}
				match = !value.isJsonNull() && ids.contains(value.getAsString());
			} else if (condition.lastNDays != null) {
				match = !value.isJsonNull() && !SalesforceServer.parseDateTime(value.getAsString())
						.isBefore(LocalDate.now(ZoneOffset.UTC).minusDays(condition.lastNDays)
								.atStartOfDay(ZoneOffset.UTC).toInstant());
			} else if (condition.literal.isJsonNull() || value.isJsonNull()) {
				match = condition.literal.isJsonNull() == value.isJsonNull();
			} else {
				match = condition.literal.getAsString().equalsIgnoreCase(value.getAsString());
			}
			if (match == "!=".equals(condition.operator)) {
				return false;
			}
		}
		return true;
	}

	/**
	 * The value of a field of the row, or of a field of the record that a reference field of the row names.
	 */
	private static JsonElement value(SalesforceServer server, SalesforceServer.SObject row, String path) {
		String[] parts = path.split("\\.");
		if (parts.length == 1) {
			return row.get(row.type.field(path).get("name").getAsString());
		}
		SalesforceServer.SObject parent = parent(server, row, parts[0]);
		return parent == null ? JsonNull.INSTANCE : parent.get(parent.type.field(parts[1]).get("name").getAsString());
	}

	private static SalesforceServer.SObject parent(SalesforceServer server, SalesforceServer.SObject row,
			String relationshipName) {
		JsonElement id = row.get(row.type.referenceByRelationship(relationshipName).get("name").getAsString());
		return id.isJsonNull() ? null : server.record(id.getAsString());
	}

	private static void select(SalesforceServer server, SalesforceServer.SObject row, String path, JsonObject out) {
		String[] parts = path.split("\\.");
		if (parts.length == 1) {
			out.add(row.type.field(path).get("name").getAsString(), value(server, row, path));
			return;
		}
		String relationshipName = row.type.referenceByRelationship(parts[0]).get("relationshipName").getAsString();
		SalesforceServer.SObject parent = parent(server, row, parts[0]);
		if (parent == null) {
			out.add(relationshipName, JsonNull.INSTANCE);
			return;
		}
		JsonObject nested = out.has(relationshipName) ? out.getAsJsonObject(relationshipName) : new JsonObject();
		if (!nested.has("attributes")) {
			nested.add("attributes", server.attributesOf(parent));
		}
		nested.add(parent.type.field(parts[1]).get("name").getAsString(), value(server, row, path));
		out.add(relationshipName, nested);
	}

	private static int compare(JsonElement a, JsonElement b, Order order) {
		if (a.isJsonNull() || b.isJsonNull()) {
			if (a.isJsonNull() && b.isJsonNull()) {
				return 0;
			}
			return a.isJsonNull() == order.nullsFirst ? -1 : 1;
		}
		JsonPrimitive x = a.getAsJsonPrimitive();
		JsonPrimitive y = b.getAsJsonPrimitive();
		int result = x.isNumber() && y.isNumber() ? Double.compare(x.getAsDouble(), y.getAsDouble())
				: Comparator.<String>naturalOrder().compare(x.getAsString(), y.getAsString());
		return order.descending ? -result : result;
	}

	private static QueryException malformed(String detail) {
		return new QueryException("MALFORMED_QUERY", detail);
	}

	/**
	 * Words, quoted strings (kept with their opening quote), parentheses, commas and operators.
	 */
	private static List<String> tokenize(String text) {
		List<String> tokens = new ArrayList<>();
		int i = 0;
		while (i < text.length()) {
			char c = text.charAt(i);
			if (Character.isWhitespace(c)) {
				i++;
			} else if (c == '\'') {
				StringBuilder literal = new StringBuilder("'");
				i++;
				while (i < text.length() && text.charAt(i) != '\'') {
					// A backslash keeps the next character as it is, so \n gives the letter n
					// here, while SOQL reads \n and \t as control characters. Only \' and \\ come
					// out as in SOQL.
					if (text.charAt(i) == '\\' && i + 1 < text.length()) {
						i++;
					}
					literal.append(text.charAt(i++));
				}
				if (i >= text.length()) {
					throw malformed("unterminated string literal");
				}
				i++;
				tokens.add(literal.toString());
			} else if (c == '(' || c == ')' || c == ',' || c == '=') {
				tokens.add(String.valueOf(c));
				i++;
			} else if (c == '!' && text.startsWith("!=", i)) {
				tokens.add("!=");
				i += 2;
			} else if (Character.isLetterOrDigit(c) || c == '_') {
				int start = i;
				while (i < text.length() && (Character.isLetterOrDigit(text.charAt(i)) || "_.:-".indexOf(text.charAt(i)) >= 0)) {
					i++;
				}
				tokens.add(text.substring(start, i));
			} else {
				throw malformed("unexpected character '" + c + "'");
			}
		}
		return tokens;
	}

	/**
	 * Reads tokens into a query, its subqueries sharing the tokens.
	 */
	private static final class Parser {
		final List<String> tokens;
		int at;

		Parser(List<String> tokens) {
			this.tokens = tokens;
		}

		Soql query() {
			Soql query = new Soql();
			expect("SELECT");
			do {
				if (accept("(")) {
					query.select.add(query());
					expect(")");
				} else {
					query.select.add(word());
				}
			} while (accept(","));
			expect("FROM");
			query.from = word();
			if (accept("WHERE")) {
				// Conditions are joined by AND only. OR, NOT and parentheses, which SOQL also
				// takes, leave tokens over and make the query MALFORMED_QUERY here.
				do {
					query.where.add(condition());
				} while (accept("AND"));
			}
			if (accept("ORDER")) {
				expect("BY");
				do {
					Order order = new Order();
					order.path = word();
					order.descending = accept("DESC");
					if (!order.descending) {
						accept("ASC");
					}
					order.nullsFirst = !order.descending;
					if (accept("NULLS")) {
						order.nullsFirst = accept("FIRST");
						if (!order.nullsFirst) {
							expect("LAST");
						}
					}
					query.orderBy.add(order);
				} while (accept(","));
			}
			if (accept("LIMIT")) {
				query.limit = Integer.valueOf(word());
			}
			return query;
		}

		private Condition condition() {
			Condition condition = new Condition();
			condition.path = word();
			if (accept("IN")) {
				condition.operator = "IN";
				expect("(");
				condition.subquery = query();
				expect(")");
				return condition;
			}
			// Only =, != and IN are read. SOQL's <, >, LIKE, NOT IN and other operators are
			// answered MALFORMED_QUERY here.
			condition.operator = accept("!=") ? "!=" : null;
			if (condition.operator == null) {
				expect("=");
				condition.operator = "=";
			}
			String value = next();
			if (value.startsWith("'")) {
				condition.literal = new JsonPrimitive(value.substring(1));
			} else if (value.toUpperCase(Locale.ROOT).startsWith("LAST_N_DAYS:")) {
				condition.lastNDays = Integer.valueOf(value.substring("LAST_N_DAYS:".length()));
			} else if ("null".equalsIgnoreCase(value)) {
				condition.literal = JsonNull.INSTANCE;
			} else if ("true".equalsIgnoreCase(value) || "false".equalsIgnoreCase(value)) {
				condition.literal = new JsonPrimitive(value.toLowerCase(Locale.ROOT));
			} else {
				// Numbers, dates and date times as values are refused as malformed here, while
				// SOQL compares fields with them.
				throw malformed("unexpected value: " + value);
			}
			return condition;
		}

		private String word() {
			String word = next();
			if (word.startsWith("'") || word.length() == 1 && "(),=".contains(word)) {
				throw malformed("expected a name but found " + word);
			}
			return word;
		}

		private String next() {
			if (at >= tokens.size()) {
				throw malformed("unexpected end of query");
			}
			return tokens.get(at++);
		}

		private boolean accept(String keyword) {
			if (at < tokens.size() && tokens.get(at).equalsIgnoreCase(keyword)) {
				at++;
				return true;
			}
			return false;
		}

		private void expect(String keyword) {
			if (!accept(keyword)) {
				throw malformed("expected " + keyword + (at < tokens.size() ? " but found " + tokens.get(at) : ""));
			}
		}
	}
}
