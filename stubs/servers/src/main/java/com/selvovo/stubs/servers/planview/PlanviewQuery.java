// Stand-in for the SQL that Planview Portfolios' QueryService (Read with a sqlQuery) runs on its database, as the
// Planview connector (086) writes it: SELECT [DISTINCT] of columns, expressions with aliases and sub-queries, FROM
// [DBPATH]table with INNER and LEFT JOINs, WHERE with AND/OR/NOT, comparisons, LIKE, IS NULL, IN and EXISTS of
// sub-queries, GROUP BY with COUNT/MAX/MIN/SUM, ORDER BY, and the functions LOWER, UPPER, ISNULL, [CAST](x AS [DATE])
// and [NOW]. Names are resolved as SQL Server resolves them (ambiguous and unknown columns and columns missing from
// GROUP BY are errors); strings compare without regard to case.
package com.selvovo.stubs.servers.planview;

import java.math.BigDecimal;
import java.time.Instant;
import java.time.LocalDate;
import java.time.OffsetDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeFormatterBuilder;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.regex.Pattern;

/**
 * A parsed SELECT statement of the query service, run over the stand-in's tables. Rows are maps of lower-case
 * column names to String, Integer, BigDecimal, Instant or null.
 */
final class PlanviewQuery {

	/**
	 * A table of the stand-in's database: its columns (lower case) and rows.
	 */
	static final class Table {
		final String name;
		final List<String> columns;
		final List<Map<String, Object>> rows = new ArrayList<>();

		Table(String name, String... columns) {
			this.name = name;
			this.columns = Arrays.asList(columns);
		}

		Map<String, Object> insert(Object... values) {
			Map<String, Object> row = new LinkedHashMap<>();
			for (int i = 0; i < columns.size(); i++) {
				row.put(columns.get(i), i < values.length ? values[i] : null);
			}
			rows.add(row);
			return row;
		}
	}

	/**
	 * An error the database reports, with SQL Server's wording.
	 */
	static final class SqlException extends RuntimeException {
		private static final long serialVersionUID = 1L;

		SqlException(String message) {
			super(message);
		}
	}

	private static final Set<String> KEYWORDS = new HashSet<>(Arrays.asList("SELECT", "DISTINCT", "FROM", "WHERE",
			"INNER", "LEFT", "OUTER", "JOIN", "ON", "GROUP", "ORDER", "BY", "AS", "AND", "OR", "NOT", "IN", "IS", "LIKE",
			"EXISTS", "ASC", "DESC", "NULL", "UNION"));

	private static final DateTimeFormatter DAY_MONTH_YEAR = new DateTimeFormatterBuilder().parseCaseInsensitive()
			.appendPattern("dd-MMM-yyyy").toFormatter(Locale.US);

	private final Select select;
	private final Function<String, Table> tables;
	private final Instant now;

	private PlanviewQuery(Select select, Function<String, Table> tables, Instant now) {
		this.select = select;
		this.tables = tables;
		this.now = now;
	}

	/**
	 * Parses the statement; the tables are looked up by name (any case) when it runs.
	 */
	static PlanviewQuery parse(String sql, Function<String, Table> tables, Instant now) {
		Parser parser = new Parser(tokenize(sql));
		Select select = parser.select();
		if (parser.position < parser.tokens.size()) {
			throw new SqlException("Incorrect syntax near '" + parser.tokens.get(parser.position).text + "'.");
		}
		return new PlanviewQuery(select, tables, now);
	}

	/**
	 * The rows of the result, each a list of the selected values in select order.
	 */
	List<List<Object>> run() {
		return run(select, null).rows;
	}

	// ---------------------------------------------------------------------------------------------------------------
	// tokens

	private static final class Token {
		final char kind; // i identifier, s string, n number, o operator
		final String text;

		Token(char kind, String text) {
			this.kind = kind;
			this.text = text;
		}

		boolean is(String word) {
			return kind == 'i' && text.equalsIgnoreCase(word) || kind == 'o' && text.equals(word);
		}
	}

	private static List<Token> tokenize(String sql) {
		List<Token> tokens = new ArrayList<>();
		int i = 0;
		while (i < sql.length()) {
			char c = sql.charAt(i);
			if (Character.isWhitespace(c)) {
				i++;
			} else if (c == '[') {
				int end = sql.indexOf(']', i);
				if (end < 0) {
					throw new SqlException("Unclosed quotation mark after the character string '" + sql.substring(i) + "'.");
				}
				String name = sql.substring(i + 1, end);
				// the query service puts the database's path in place of [DBPATH]
				if (!name.equalsIgnoreCase("DBPATH")) {
					tokens.add(new Token('i', name));
				}
				i = end + 1;
			} else if (c == '\'') {
				StringBuilder text = new StringBuilder();
				i++;
				while (true) {
					if (i >= sql.length()) {
						throw new SqlException("Unclosed quotation mark after the character string '" + text + "'.");
					}
					if (sql.charAt(i) == '\'') {
						if (i + 1 < sql.length() && sql.charAt(i + 1) == '\'') {
							text.append('\'');
							i += 2;
							continue;
						}
						i++;
						break;
					}
					text.append(sql.charAt(i++));
				}
				tokens.add(new Token('s', text.toString()));
			} else if (Character.isDigit(c)) {
				int start = i;
				while (i < sql.length() && (Character.isDigit(sql.charAt(i)) || sql.charAt(i) == '.')) {
					i++;
				}
				tokens.add(new Token('n', sql.substring(start, i)));
			} else if (Character.isLetter(c) || c == '_' || c == '#' || c == '@') {
				int start = i;
				while (i < sql.length() && (Character.isLetterOrDigit(sql.charAt(i)) || "_$#@.".indexOf(sql.charAt(i)) >= 0)) {
					i++;
				}
				tokens.add(new Token('i', sql.substring(start, i)));
			} else {
				String two = i + 1 < sql.length() ? sql.substring(i, i + 2) : "";
				if (two.equals("<=") || two.equals(">=") || two.equals("<>") || two.equals("!=")) {
					tokens.add(new Token('o', two));
					i += 2;
				} else if ("=<>(),+-*/".indexOf(c) >= 0) {
					tokens.add(new Token('o', String.valueOf(c)));
					i++;
				} else {
					throw new SqlException("Incorrect syntax near '" + c + "'.");
				}
			}
		}
		return tokens;
	}

	// ---------------------------------------------------------------------------------------------------------------
	// syntax

	private static final class Select {
		boolean distinct;
		final List<Expression> items = new ArrayList<>();
		final List<String> names = new ArrayList<>();
		Source from;
		final List<Join> joins = new ArrayList<>();
		Expression where;
		final List<Expression> groupBy = new ArrayList<>();
		final List<Expression> orderBy = new ArrayList<>();
		final List<Boolean> descending = new ArrayList<>();
	}

	private static final class Source {
		String table;
		Select query;
		String alias;
	}

	private static final class Join {
		boolean left;
		Source source;
		Expression on;
	}

	private interface Expression {
		Object evaluate(PlanviewQuery query, Scope scope);

		default boolean hasAggregate() {
			return false;
		}
	}

	private static final class Parser {
		final List<Token> tokens;
		int position;

		Parser(List<Token> tokens) {
			this.tokens = tokens;
		}

		Token peek() {
			return position < tokens.size() ? tokens.get(position) : new Token('e', "");
		}

		Token peek(int ahead) {
			return position + ahead < tokens.size() ? tokens.get(position + ahead) : new Token('e', "");
		}

		boolean accept(String word) {
			if (peek().is(word)) {
				position++;
				return true;
			}
			return false;
		}

		void expect(String word) {
			if (!accept(word)) {
				throw new SqlException("Incorrect syntax near '" + peek().text + "', expecting " + word + ".");
			}
		}

		String identifier() {
			Token token = peek();
			if (token.kind != 'i' || KEYWORDS.contains(token.text.toUpperCase(Locale.ROOT))) {
				throw new SqlException("Incorrect syntax near '" + token.text + "'.");
			}
			position++;
			return token.text;
		}

		boolean atAlias() {
			Token token = peek();
			return token.kind == 'i' && !KEYWORDS.contains(token.text.toUpperCase(Locale.ROOT));
		}

		Select select() {
			expect("SELECT");
			Select select = new Select();
			select.distinct = accept("DISTINCT");
			do {
				Expression item = or();
				String name = item instanceof Column ? ((Column) item).name : null;
				if (accept("AS") || atAlias()) {
					name = identifier();
				}
				select.items.add(item);
				select.names.add(name == null ? null : name.toLowerCase(Locale.ROOT));
			} while (accept(","));
			expect("FROM");
			select.from = source();
			while (peek().is("INNER") || peek().is("LEFT") || peek().is("JOIN")) {
				Join join = new Join();
				join.left = accept("LEFT");
				if (!join.left) {
					accept("INNER");
				} else {
					accept("OUTER");
				}
				expect("JOIN");
				join.source = source();
				expect("ON");
				join.on = or();
				select.joins.add(join);
			}
			if (accept("WHERE")) {
				select.where = or();
			}
			if (accept("GROUP")) {
				expect("BY");
				do {
					select.groupBy.add(additive());
				} while (accept(","));
			}
			if (accept("ORDER")) {
				expect("BY");
				do {
					select.orderBy.add(additive());
					boolean descending = accept("DESC");
					if (!descending) {
						accept("ASC");
					}
					select.descending.add(descending);
				} while (accept(","));
			}
			return select;
		}

		Source source() {
			Source source = new Source();
			if (peek().is("(")) {
				position++;
				source.query = select();
				expect(")");
				accept("AS");
				source.alias = identifier();
			} else {
				source.table = identifier();
				if (accept("AS") || atAlias()) {
					source.alias = identifier();
				}
			}
			return source;
		}

		Expression or() {
			Expression left = and();
			while (accept("OR")) {
				Expression first = left;
				Expression second = and();
				left = (query, scope) -> {
					Boolean a = truth(first.evaluate(query, scope));
					if (Boolean.TRUE.equals(a)) {
						return true;
					}
					Boolean b = truth(second.evaluate(query, scope));
					return Boolean.TRUE.equals(b) ? Boolean.TRUE : a == null || b == null ? null : Boolean.FALSE;
				};
			}
			return left;
		}

		Expression and() {
			Expression left = not();
			while (accept("AND")) {
				Expression first = left;
				Expression second = not();
				left = (query, scope) -> {
					Boolean a = truth(first.evaluate(query, scope));
					if (Boolean.FALSE.equals(a)) {
						return false;
					}
					Boolean b = truth(second.evaluate(query, scope));
					return Boolean.FALSE.equals(b) ? Boolean.FALSE : a == null || b == null ? null : Boolean.TRUE;
				};
			}
			return left;
		}

		Expression not() {
			if (accept("NOT")) {
				Expression operand = not();
				return (query, scope) -> {
					Boolean value = truth(operand.evaluate(query, scope));
					return value == null ? null : !value;
				};
			}
			return predicate();
		}

		Expression predicate() {
			if (accept("EXISTS")) {
				expect("(");
				Select sub = select();
				expect(")");
				return (query, scope) -> !query.run(sub, scope).rows.isEmpty();
			}
			Expression left = additive();
			Token token = peek();
			if (token.kind == 'o' && Arrays.asList("=", "!=", "<>", "<", ">", "<=", ">=").contains(token.text)) {
				position++;
				Expression right = additive();
				String operator = token.text;
				return new Composite(left, right) {
					@Override
					public Object evaluate(PlanviewQuery query, Scope scope) {
						Integer order = compare(left.evaluate(query, scope), right.evaluate(query, scope));
						if (order == null) {
							return null;
						}
						switch (operator) {
						case "=":
							return order == 0;
						case "<":
							return order < 0;
						case ">":
							return order > 0;
						case "<=":
							return order <= 0;
						case ">=":
							return order >= 0;
						default:
							return order != 0;
						}
					}
				};
			}
			if (accept("IS")) {
				boolean negated = accept("NOT");
				expect("NULL");
				return new Composite(left) {
					@Override
					public Object evaluate(PlanviewQuery query, Scope scope) {
						return (left.evaluate(query, scope) == null) != negated;
					}
				};
			}
			boolean negated = false;
			if (peek().is("NOT") && (peek(1).is("LIKE") || peek(1).is("IN"))) {
				position++;
				negated = true;
			}
			if (accept("LIKE")) {
				Expression pattern = additive();
				boolean not = negated;
				return new Composite(left, pattern) {
					@Override
					public Object evaluate(PlanviewQuery query, Scope scope) {
						Object value = left.evaluate(query, scope);
						Object like = pattern.evaluate(query, scope);
						if (value == null || like == null) {
							return null;
						}
						return like(text(value), text(like)) != not;
					}
				};
			}
			if (accept("IN")) {
				// IN takes only a sub-query here. A list of values such as IN (1, 2) fails at the
				// expected SELECT, unlike SQL Server, which accepts it.
				expect("(");
				Select sub = select();
				expect(")");
				boolean not = negated;
				return new Composite(left) {
					@Override
					public Object evaluate(PlanviewQuery query, Scope scope) {
						Object value = left.evaluate(query, scope);
						if (value == null) {
							return null;
						}
						boolean unknown = false;
						for (List<Object> row : query.run(sub, scope).rows) {
							Integer order = compare(value, row.get(0));
							if (order == null) {
								unknown = true;
							} else if (order == 0) {
								return !not;
							}
						}
						return unknown ? null : not;
					}
				};
			}
			return left;
		}

		Expression additive() {
			Expression left = primary();
			// Only + and - are parsed, so * and / end in a syntax error here though they are
			// tokenized, unlike SQL Server.
			while (peek().is("+") || peek().is("-")) {
				boolean minus = tokens.get(position++).text.equals("-");
				Expression first = left;
				Expression second = primary();
				left = new Composite(first, second) {
					@Override
					public Object evaluate(PlanviewQuery query, Scope scope) {
						return arithmetic(first.evaluate(query, scope), second.evaluate(query, scope), minus);
					}
				};
			}
			return left;
		}

		Expression primary() {
			Token token = peek();
			position++;
			if (token.kind == 'n') {
				BigDecimal number = new BigDecimal(token.text);
				Object value = token.text.contains(".") || number.abs().compareTo(BigDecimal.valueOf(Integer.MAX_VALUE)) > 0
						? number
						: (Object) number.intValue();
				return (query, scope) -> value;
			}
			if (token.kind == 's') {
				return (query, scope) -> token.text;
			}
			if (token.is("(")) {
				if (peek().is("SELECT")) {
					Select sub = select();
					expect(")");
					return (query, scope) -> query.scalar(sub, scope);
				}
				Expression inner = or();
				expect(")");
				return inner;
			}
			if (token.is("-")) {
				Expression operand = primary();
				return (query, scope) -> arithmetic(0, operand.evaluate(query, scope), true);
			}
			if (token.is("NULL")) {
				return (query, scope) -> null;
			}
			if (token.kind != 'i' || KEYWORDS.contains(token.text.toUpperCase(Locale.ROOT))) {
				throw new SqlException("Incorrect syntax near '" + token.text + "'.");
			}
			String name = token.text.toUpperCase(Locale.ROOT);
			if (!peek().is("(")) {
				if (name.equals("NOW")) {
					return (query, scope) -> query.now;
				}
				return new Column(token.text);
			}
			position++;
			switch (name) {
			case "COUNT":
			case "MAX":
			case "MIN":
			case "SUM":
				Expression argument = accept("*") ? (query, scope) -> 1 : additive();
				expect(")");
				return new Aggregate(name, argument);
			case "CAST":
				Expression value = additive();
				expect("AS");
				String type = identifier().toUpperCase(Locale.ROOT);
				expect(")");
				return new Composite(value) {
					@Override
					public Object evaluate(PlanviewQuery query, Scope scope) {
						return cast(value.evaluate(query, scope), type);
					}
				};
			default:
				List<Expression> arguments = new ArrayList<>();
				if (!accept(")")) {
					do {
						arguments.add(additive());
					} while (accept(","));
					expect(")");
				}
				return function(name, arguments);
			}
		}

		static Expression function(String name, List<Expression> arguments) {
			Expression[] parts = arguments.toArray(new Expression[0]);
			switch (name) {
			case "LOWER":
			case "UPPER":
				return new Composite(parts) {
					@Override
					public Object evaluate(PlanviewQuery query, Scope scope) {
						Object value = parts[0].evaluate(query, scope);
						return value == null ? null
								: name.equals("LOWER") ? text(value).toLowerCase(Locale.ROOT)
										: text(value).toUpperCase(Locale.ROOT);
					}
				};
			case "ISNULL":
			// ISNULL takes any number of arguments here and acts as COALESCE, while SQL Server
			// requires exactly two.
			case "COALESCE":
				return new Composite(parts) {
					@Override
					public Object evaluate(PlanviewQuery query, Scope scope) {
						for (Expression part : parts) {
							Object value = part.evaluate(query, scope);
							if (value != null) {
								return value;
							}
						}
						return null;
					}
				};
			default:
				throw new SqlException("'" + name + "' is not a recognized built-in function name.");
			}
		}
	}

	/**
	 * An expression of other expressions, which holds an aggregate when one of them does.
	 */
	private abstract static class Composite implements Expression {
		private final Expression[] parts;

		Composite(Expression... parts) {
			this.parts = parts;
		}

		@Override
		public boolean hasAggregate() {
			for (Expression part : parts) {
				if (part.hasAggregate()) {
					return true;
				}
			}
			return false;
		}
	}

	private static final class Column implements Expression {
		final String qualifier;
		final String name;
		final String text;

		Column(String text) {
			this.text = text;
			int dot = text.lastIndexOf('.');
			this.qualifier = dot < 0 ? null : text.substring(0, dot).toLowerCase(Locale.ROOT);
			this.name = text.substring(dot + 1).toLowerCase(Locale.ROOT);
		}

		@Override
		public Object evaluate(PlanviewQuery query, Scope scope) {
			for (Scope current = scope; current != null; current = current.outer) {
				Binding binding = current.resolve(this);
				if (binding != null) {
					if (current.group != null && !current.grouped(binding, name)) {
						throw new SqlException("Column '" + text
								+ "' is invalid in the select list because it is not contained in either an aggregate"
								+ " function or the GROUP BY clause.");
					}
					return binding.row == null ? null : binding.row.get(name);
				}
			}
			throw new SqlException(qualifier == null ? "Invalid column name '" + name + "'."
					: "The multi-part identifier \"" + text + "\" could not be bound.");
		}
	}

	private static final class Aggregate implements Expression {
		final String function;
		final Expression argument;

		Aggregate(String function, Expression argument) {
			this.function = function;
			this.argument = argument;
		}

		@Override
		public boolean hasAggregate() {
			return true;
		}

		@Override
		public Object evaluate(PlanviewQuery query, Scope scope) {
			if (scope.group == null) {
				throw new SqlException("An aggregate may not appear in the WHERE clause unless it is in a subquery.");
			}
			Object result = function.equals("COUNT") ? (Object) 0 : null;
			for (Scope member : scope.group) {
				Object value = argument.evaluate(query, member);
				if (value == null) {
					continue;
				}
				switch (function) {
				case "COUNT":
					result = (Integer) result + 1;
					break;
				case "SUM":
					result = result == null ? value : arithmetic(result, value, false);
					break;
				case "MAX":
					result = result == null || compare(value, result) > 0 ? value : result;
					break;
				default:
					result = result == null || compare(value, result) < 0 ? value : result;
					break;
				}
			}
			return result;
		}
	}

	// ---------------------------------------------------------------------------------------------------------------
	// running

	/**
	 * A table (or derived table) of a FROM clause and its current row; a row of null for an unmatched LEFT JOIN.
	 */
	private static final class Binding {
		final String alias;
		final List<String> columns;
		final Map<String, Object> row;

		Binding(String alias, List<String> columns, Map<String, Object> row) {
			this.alias = alias;
			this.columns = columns;
			this.row = row;
		}
	}

	/**
	 * The bindings of one row of a query, the scope of the query around it, and for a grouped query the rows of the
	 * group.
	 */
	private static final class Scope {
		final List<Binding> bindings;
		final Scope outer;
		List<Scope> group;
		List<Binding> groupKeys;
		List<String> groupColumns;

		Scope(List<Binding> bindings, Scope outer) {
			this.bindings = bindings;
			this.outer = outer;
		}

		Binding resolve(Column column) {
			Binding found = null;
			for (Binding binding : bindings) {
				if (column.qualifier != null ? binding.alias.equals(column.qualifier)
						: binding.columns.contains(column.name)) {
					if (column.qualifier == null && found != null) {
						throw new SqlException("Ambiguous column name '" + column.name + "'.");
					}
					if (column.qualifier != null && !binding.columns.contains(column.name)) {
						throw new SqlException("Invalid column name '" + column.name + "'.");
					}
					found = binding;
				}
			}
			return found;
		}

		boolean grouped(Binding binding, String column) {
			for (int i = 0; i < groupKeys.size(); i++) {
				if (groupKeys.get(i).alias.equals(binding.alias) && groupColumns.get(i).equals(column)) {
					return true;
				}
			}
			return false;
		}
	}

	private static final class Result {
		final List<String> names;
		final List<List<Object>> rows;

		Result(List<String> names, List<List<Object>> rows) {
			this.names = names;
			this.rows = rows;
		}
	}

	private Object scalar(Select sub, Scope scope) {
		List<List<Object>> rows = run(sub, scope).rows;
		if (rows.size() > 1) {
			throw new SqlException("Subquery returned more than 1 value. This is not permitted when the subquery follows"
					+ " =, !=, <, <= , >, >= or when the subquery is used as an expression.");
		}
		return rows.isEmpty() ? null : rows.get(0).get(0);
	}

	private Result run(Select select, Scope outer) {
		List<List<Binding>> rows = new ArrayList<>();
		for (Binding binding : bindings(select.from, outer)) {
			rows.add(new ArrayList<>(Arrays.asList(binding)));
		}
		List<Binding> empty = new ArrayList<>(Arrays.asList(nullBinding(select.from, outer)));
		for (Join join : select.joins) {
			List<Binding> right = bindings(join.source, outer);
			Binding unmatched = nullBinding(join.source, outer);
			List<List<Binding>> joined = new ArrayList<>();
			for (List<Binding> row : rows) {
				boolean matched = false;
				for (Binding binding : right) {
					List<Binding> candidate = new ArrayList<>(row);
					candidate.add(binding);
					if (Boolean.TRUE.equals(truth(join.on.evaluate(this, new Scope(candidate, outer))))) {
						joined.add(candidate);
						matched = true;
					}
				}
				if (!matched && join.left) {
					List<Binding> candidate = new ArrayList<>(row);
					candidate.add(unmatched);
					joined.add(candidate);
				}
			}
			rows = joined;
			empty.add(unmatched);
			if (right.isEmpty()) {
				// the ON condition is still checked for names
				List<Binding> probe = new ArrayList<>(empty);
				truth(join.on.evaluate(this, new Scope(probe, outer)));
			}
		}
		List<Scope> scopes = new ArrayList<>();
		for (List<Binding> row : rows) {
			Scope scope = new Scope(row, outer);
			if (select.where == null || Boolean.TRUE.equals(truth(select.where.evaluate(this, scope)))) {
				scopes.add(scope);
			}
		}
		if (select.where != null && rows.isEmpty()) {
			truth(select.where.evaluate(this, new Scope(empty, outer)));
		}
		boolean aggregate = !select.groupBy.isEmpty() || select.items.stream().anyMatch(Expression::hasAggregate)
				|| select.orderBy.stream().anyMatch(Expression::hasAggregate);
		if (aggregate) {
			scopes = group(select, scopes, empty, outer);
		} else if (scopes.isEmpty()) {
			// the names of the select list and the order are still checked
			Scope probe = new Scope(empty, outer);
			select.items.forEach(item -> item.evaluate(this, probe));
			select.orderBy.forEach(order -> order.evaluate(this, probe));
		}
		List<Object[]> output = new ArrayList<>();
		for (Scope scope : scopes) {
			List<Object> values = new ArrayList<>();
			for (Expression item : select.items) {
				values.add(item.evaluate(this, scope));
			}
			List<Object> keys = new ArrayList<>();
			// ORDER BY sees only the FROM rows. A select-list alias that is not also a column name
			// is unknown here, and ORDER BY 1 sorts by the constant; SQL Server resolves both.
			for (Expression order : select.orderBy) {
				keys.add(order.evaluate(this, scope));
			}
			output.add(new Object[] { values, keys });
		}
		if (select.distinct) {
			Set<List<Object>> seen = new HashSet<>();
			output.removeIf(entry -> !seen.add(normalized(cast(entry[0]))));
		}
		if (!select.orderBy.isEmpty()) {
			output.sort((a, b) -> {
				List<Object> left = cast(a[1]);
				List<Object> right = cast(b[1]);
				for (int i = 0; i < left.size(); i++) {
					Object x = left.get(i);
					Object y = right.get(i);
					int order = x == null ? (y == null ? 0 : -1) : y == null ? 1 : compare(x, y);
					if (order != 0) {
						return select.descending.get(i) ? -order : order;
					}
				}
				return 0;
			});
		}
		List<List<Object>> result = new ArrayList<>();
		for (Object[] entry : output) {
			result.add(cast(entry[0]));
		}
		return new Result(select.names, result);
	}

	@SuppressWarnings("unchecked")
	private static List<Object> cast(Object list) {
		return (List<Object>) list;
	}

	private List<Scope> group(Select select, List<Scope> scopes, List<Binding> empty, Scope outer) {
		Map<List<Object>, List<Scope>> groups = new LinkedHashMap<>();
		for (Scope scope : scopes) {
			List<Object> key = new ArrayList<>();
			for (Expression expression : select.groupBy) {
				key.add(expression.evaluate(this, scope));
			}
			groups.computeIfAbsent(normalized(key), k -> new ArrayList<>()).add(scope);
		}
		if (groups.isEmpty() && select.groupBy.isEmpty()) {
			groups.put(new ArrayList<>(), new ArrayList<>());
		}
		List<Scope> result = new ArrayList<>();
		for (List<Scope> members : groups.values()) {
			Scope scope = new Scope(members.isEmpty() ? empty : members.get(0).bindings, outer);
			scope.group = members;
			scope.groupKeys = new ArrayList<>();
			scope.groupColumns = new ArrayList<>();
			for (Expression expression : select.groupBy) {
				// Only plain column keys are recorded. A column inside a grouped expression, as in
				// SELECT LOWER(n) ... GROUP BY LOWER(n), fails the check here, though SQL Server
				// allows it.
				if (expression instanceof Column) {
					Binding binding = scope.resolve((Column) expression);
					if (binding != null) {
						scope.groupKeys.add(binding);
						scope.groupColumns.add(((Column) expression).name);
					}
				}
			}
			result.add(scope);
		}
		return result;
	}

	private List<Binding> bindings(Source source, Scope outer) {
		List<Binding> bindings = new ArrayList<>();
		if (source.query != null) {
			Result result = run(source.query, outer);
			for (List<Object> values : result.rows) {
				Map<String, Object> row = new LinkedHashMap<>();
				for (int i = 0; i < values.size(); i++) {
					row.put(result.names.get(i), values.get(i));
				}
				bindings.add(new Binding(source.alias.toLowerCase(Locale.ROOT), result.names, row));
			}
			return bindings;
		}
		Table table = table(source.table);
		String alias = (source.alias == null ? source.table : source.alias).toLowerCase(Locale.ROOT);
		for (Map<String, Object> row : table.rows) {
			bindings.add(new Binding(alias, table.columns, row));
		}
		return bindings;
	}

	private Binding nullBinding(Source source, Scope outer) {
		if (source.query != null) {
			return new Binding(source.alias.toLowerCase(Locale.ROOT), source.query.names, null);
		}
		return new Binding((source.alias == null ? source.table : source.alias).toLowerCase(Locale.ROOT),
				table(source.table).columns, null);
	}

	private Table table(String name) {
		Table table = tables.apply(name.toLowerCase(Locale.ROOT));
		if (table == null) {
			throw new SqlException("Invalid object name '" + name + "'.");
		}
		return table;
	}

	// ---------------------------------------------------------------------------------------------------------------
	// values

	private static Boolean truth(Object value) {
		if (value == null || value instanceof Boolean) {
			return (Boolean) value;
		}
		throw new SqlException("An expression of non-boolean type specified in a context where a condition is expected.");
	}

	private static List<Object> normalized(List<Object> values) {
		List<Object> key = new ArrayList<>();
		for (Object value : values) {
			key.add(value instanceof String ? ((String) value).toLowerCase(Locale.ROOT)
					: value instanceof Number ? new BigDecimal(value.toString()).stripTrailingZeros() : value);
		}
		return key;
	}

	static String text(Object value) {
		if (value instanceof Instant) {
			return DateTimeFormatter.ISO_INSTANT.format((Instant) value);
		}
		return value instanceof BigDecimal ? ((BigDecimal) value).toPlainString() : String.valueOf(value);
	}

	/**
	 * The order of two values as SQL Server compares them (a string against a number or a date is converted first),
	 * or null when either is null.
	 */
	static Integer compare(Object left, Object right) {
		if (left == null || right == null) {
			return null;
		}
		if (left instanceof Instant || right instanceof Instant) {
			return toInstant(left).compareTo(toInstant(right));
		}
		if (left instanceof Number || right instanceof Number) {
			return toNumber(left).compareTo(toNumber(right));
		}
		return text(left).compareToIgnoreCase(text(right));
	}

	private static BigDecimal toNumber(Object value) {
		if (value instanceof Number) {
			return new BigDecimal(value.toString());
		}
		try {
			return new BigDecimal(text(value).trim());
		} catch (NumberFormatException e) {
			throw new SqlException("Conversion failed when converting the varchar value '" + text(value)
					+ "' to data type int.");
		}
	}

	static Instant toInstant(Object value) {
		if (value instanceof Instant) {
			return (Instant) value;
		}
		String text = text(value).trim();
		try {
			if (text.contains("T")) {
				return OffsetDateTime.parse(text).toInstant();
			}
			if (text.length() == 10 && text.charAt(4) == '-') {
				return LocalDate.parse(text).atStartOfDay(ZoneOffset.UTC).toInstant();
			}
			return LocalDate.parse(text, DAY_MONTH_YEAR).atStartOfDay(ZoneOffset.UTC).toInstant();
		} catch (RuntimeException e) {
			throw new SqlException("Conversion failed when converting date and/or time from character string.");
		}
	}

	private static Object arithmetic(Object left, Object right, boolean minus) {
		if (left == null || right == null) {
			return null;
		}
		if (left instanceof Instant) {
			long millis = toNumber(right).multiply(BigDecimal.valueOf(86_400_000L)).longValue();
			return ((Instant) left).plusMillis(minus ? -millis : millis);
		}
		BigDecimal result = minus ? toNumber(left).subtract(toNumber(right)) : toNumber(left).add(toNumber(right));
		// An int result out of range throws ArithmeticException here, not a SqlException like SQL
		// Server's arithmetic overflow error.
		return left instanceof Integer && right instanceof Integer ? (Object) result.intValueExact() : result;
	}

	private static Object cast(Object value, String type) {
		if (value == null) {
			return null;
		}
		switch (type) {
		case "DATE":
			return toInstant(value).truncatedTo(ChronoUnit.DAYS);
		case "DATETIME":
			return toInstant(value);
		case "INT":
			// intValue wraps an out-of-range value and cuts off a varchar such as '1.5', where SQL
			// Server reports an error. Any type other than DATE, DATETIME and INT, DECIMAL
			// included, yields text here.
			return toNumber(value).intValue();
		default:
			return text(value);
		}
	}

	private static boolean like(String value, String pattern) {
		StringBuilder regex = new StringBuilder();
		for (char c : pattern.toCharArray()) {
			if (c == '%') {
				regex.append(".*");
			} else if (c == '_') {
				regex.append('.');
			} else {
				// Brackets are matched literally here, unlike SQL Server's LIKE, which reads [a-c]
				// as a character set.
				regex.append(Pattern.quote(String.valueOf(c)));
			}
		}
		return Pattern.compile(regex.toString(), Pattern.CASE_INSENSITIVE | Pattern.DOTALL).matcher(value).matches();
	}
}
