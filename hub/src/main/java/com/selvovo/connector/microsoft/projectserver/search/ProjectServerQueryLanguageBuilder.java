/*
 * Turns a query language search definition into an OData $filter appendix for the task endpoint.
 * toQueryString joins three URL-encoded clauses with 'and': a restriction to the definition's
 * PROJECT attribute, an exclusion of the project summary row, and the user's expression tree. The
 * tree is walked recursively. Logical expressions become parenthesised groups joined by 'and' or
 * 'or', and each attribute condition becomes a 'field operator value' term. The field name comes
 * either from a custom field property or from a fixed map of platform field identities to OData
 * names, and the search operation also uses that static lookup to read task properties.
 */
package com.selvovo.connector.microsoft.projectserver.search;

import com.google.common.base.Charsets;
import com.google.common.base.Joiner;
import com.google.common.collect.ImmutableMap;
import com.selvovo.artifacts.exceptions.ConnectorException;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.search.AttributeCondition;
import com.selvovo.artifacts.search.ConditionOperator;
import com.selvovo.artifacts.search.LogicalExpression;
import com.selvovo.artifacts.search.QueryLanguageSearchDefinition;
import com.selvovo.artifacts.search.SearchExpression;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.microsoft.projectserver.schema.ProjectServerCustomFields;
import com.selvovo.connector.microsoft.projectserver.schema.ProjectServerFieldTemplates;

import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.net.URLEncoder;
import java.text.MessageFormat;
import java.util.Date;
import java.util.List;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

public class ProjectServerQueryLanguageBuilder {
	/**
	 * Matches any string with no whitespace, including the empty string; isGuid uses it to decide
	 * whether an ID value is written as a guid literal.
	 */
	private static final Pattern PATTERN = Pattern
			.compile("^\\S*$");
	private final QueryLanguageSearchDefinition searchDefinition;
	/**
	 * Keys are lower case field identities and lookups lowercase their input, so 'Summary' and
	 * 'summary' both resolve. Some targets are shared: summary and name both give TaskName, and
	 * formattedid and outlineposition both give TaskOutlineNumber.
	 */
	private static final ImmutableMap<String, String> ODATA_API_FIELD_NAME = new ImmutableMap.Builder<String, String>() //
			.put("id", "TaskId") //
			.put("formattedid", "TaskOutlineNumber") //
			.put("summary", "TaskName") //
			.put("modified", "TaskModifiedDate") //
			.put("created", "TaskCreatedDate") //
			.put("name", "TaskName") //
			.put("workbreakdownstructure", "TaskWBS") //
			.put("outlineposition", "TaskOutlineNumber") //
			.put("outlinelevel", "TaskOutlineLevel") //
			.put("percentcomplete", "TaskPercentCompleted") //
			.put("priority", "TaskPriority") //
			.put("cost", "TaskCost") //
			.put("ismanual", "TaskIsManuallyScheduled") //
			.put("start", "TaskStartDate") //
			.put("finish", "TaskFinishDate") //
			.put("actualfinish", "TaskActualFinishDate") //
			.put("actualstart", "TaskActualStartDate") //
			.build();

	ProjectServerQueryLanguageBuilder(final QueryLanguageSearchDefinition searchDefinition) {
		this.searchDefinition = searchDefinition;
	}

	/**
	 * Compose a query string for the task endpoint that can be appended to a request for tasks.
	 * 
	 * @return a query string starting with the '&' symbol
	 */
	public String toQueryString() {
		// The project comes from the PROJECT attribute defined by
		// ProjectServerSearchByFormattedIdDefinition, the same attribute the search operation
		// attaches to results.
		ValueWithLabel project = searchDefinition.getAttributeChecked(ProjectServerSearchByFormattedIdDefinition.PROJECT);
		String queryExpression = toSubExpression(searchDefinition.getExpression());
		// excludes the project summary row, which has outline number '0'
		String ignoreProjectSummaryTaskExpression = "TaskOutlineNumber ne '0'";
		// Each clause is encoded on its own while the '+and+' separators stay literal, because '+'
		// is an encoded space. For example, project id p gives ProjectId eq guid'p', encoded as
		// ProjectId+eq+guid%27p%27.
		return MessageFormat.format("&$filter={0}+and+{1}+and+{2}", encode(getProjectFilter(project)),
				encode(ignoreProjectSummaryTaskExpression), encode(queryExpression));
	}

	/**
	 * Return the OData field name for the given field name, for use in OData queries.
	 * */
	public static String getOdataQueryApiFieldName(final String fieldName) {
		// Any identity outside the map raises ConnectorException, so only mapped fields can be
		// filtered on or read through this lookup.
		if (ODATA_API_FIELD_NAME.containsKey(fieldName.toLowerCase())) {
			return ODATA_API_FIELD_NAME.get(fieldName.toLowerCase());
		}
		throw new ConnectorException(MessageFormat.format("Unsupported fieldName for Odata query: {0}", fieldName));
	}

	public static String getOdataQueryApiFieldName(final Field<?> field) {
		// Looks the field up by its identity, not by its label.
		return getOdataQueryApiFieldName(field.getIdentity());
	}

	private String getProjectFilter(ValueWithLabel project) {
		// In a MessageFormat pattern a doubled single quote yields one literal quote, so this
		// produces ProjectId eq guid'<id>'.
		return MessageFormat.format("ProjectId eq guid''{0}''", project.getId());
	}

	private String toSubExpression(LogicalExpression rootExpresson) {
		// Each child is converted recursively and joined with the group's operator, and the result
		// is parenthesised. For example, an AND of terms a and b gives (a and b), and a group with
		// no children gives ().
		List<String> queryTerms = rootExpresson.getExpressions().stream().map(expression -> toQueryTerm(expression))
				.collect(Collectors.toList());
		return MessageFormat.format("({0})",
				Joiner.on(MessageFormat.format(" {0} ", getLogicOperator(rootExpresson))).join(queryTerms));
	}

	private String getLogicOperator(LogicalExpression expression) {
		if (expression instanceof LogicalExpression.AndExpression) {
			return "and";
		}
		if (expression instanceof LogicalExpression.OrExpression) {
			return "or";
		}
		// Only the And and Or subtypes map to OData; any other subtype aborts building the whole
		// query.
		throw new IllegalArgumentException("Unknown expression type: " + expression.getClass().getSimpleName());
	}

	private String toQueryTerm(SearchExpression expression) {
		if (expression instanceof LogicalExpression) {
			return toSubExpression((LogicalExpression) expression);
		}
		// Anything that is not a LogicalExpression is cast to AttributeCondition, so any other
		// SearchExpression type fails with ClassCastException.
		return toQueryTerm((AttributeCondition) expression);
	}

	/**
	 * Generate a query term for a single condition.
	 * 
	 * A "not equals" condition on a non-null value also matches entries where the field is null.
	 */
	private String toQueryTerm(AttributeCondition condition) {
		String queryId = getQueryId(condition);
		String queryTerm = MessageFormat.format("{0} {1} {2}", queryId, getConditionOperator(condition),
				getValue(condition));
		// The raw value is compared with the string "null", so a null search stays a plain 'ne
		// null'. For example, a Long 500 on priority with NOT_EQUALS becomes (TaskPriority ne 500
		// or TaskPriority eq null).
		if (condition.getOperator().equals(ConditionOperator.NOT_EQUALS) && !condition.getValue().equals("null")) {
			queryTerm = MessageFormat.format("({0} or {1} eq null)", queryTerm, queryId);
		}
		return queryTerm;
	}

	private String getQueryId(AttributeCondition condition) {
		Field<?> field = condition.getField();
		// The custom query name is used only when the field is flagged CUSTOM_FIELD and also
		// carries the name property set by the search definition. Otherwise the identity map
		// decides, which throws for unmapped fields.
		if (field.hasProperty(ProjectServerCustomFields.CUSTOM_FIELD)
				&& field.getPropertyChecked(ProjectServerCustomFields.CUSTOM_FIELD)
				&& field.hasProperty(ProjectServerQueryLanguageSearchDefinition.CUSTOM_FIELD_QUERY_LANGUAGE_NAME)) {
			return field.getPropertyChecked(ProjectServerQueryLanguageSearchDefinition.CUSTOM_FIELD_QUERY_LANGUAGE_NAME);
		}
		return getOdataQueryApiFieldName(field.getIdentity());
	}

	private String getConditionOperator(AttributeCondition condition) {
		// The four cases cover the operators the search definition advertises: greater and less
		// than for dates, equals and not-equals for everything else.
		switch (condition.getOperator()) {
		case EQUALS:
			return "eq";
		case NOT_EQUALS:
			return "ne";
		case GREATER_THAN:
			return "gt";
		case LESS_THAN:
			return "lt";
		default:
			throw new IllegalArgumentException("Unsupported condition operator:" + condition.getOperator());
		}
	}

	/**
	 * ID values without whitespace become guid'..'; numbers, booleans, dates and the literal null
	 * are inserted as they are. Everything else is quoted with embedded single quotes doubled, so
	 * O'Brien becomes 'O''Brien'.
	 */
	private String getValue(AttributeCondition condition) {
		String value = getValueFromCondition(condition);

		if (isGuid(condition)) {
			return MessageFormat.format("guid''{0}''", value);
		} else if (isNumeric(condition) || isBoolean(condition) || isDateTime(condition) || "null".equals(value)) {
			return value;
		}
		return MessageFormat.format("''{0}''", value.replace("'", "''"));
	}

	private boolean isDateTime(AttributeCondition condition) {
		// Dates are recognised by the declared field type, not by the value's type.
		return condition.getField().getType().equals(java.util.Date.class);
	}

	private String getValueFromCondition(AttributeCondition condition) {
		Object value = condition.getValue();
		if (value instanceof String) {
			return (String) value;
		}
		if (value instanceof ValueWithLabel) {
			// Values with a label are matched by their label, not their id.
			return ((ValueWithLabel) value).getLabel();
		}
		if (value instanceof Long) {
			return String.valueOf(value);
		}
		if (value instanceof Double) {
			// BigDecimal.toPlainString avoids exponent notation, and M marks an OData decimal. For
			// example, 1.5E7 becomes 15000000M.
			return BigDecimal.valueOf((Double) value).toPlainString() + "M";
		}
		if (value instanceof Boolean) {
			return String.valueOf(value);
		}
		if (value instanceof Date) {
			// Instant is not a java.util.Date, so MessageFormat inserts its ISO-8601 toString
			// inside datetime'..'.
			return MessageFormat.format("datetime''{0}''", ((Date) value).toInstant());
		}
		// Any other value type, including a null value, is rejected here.
		throw new ConnectorException(MessageFormat.format("Value is not of a supported type: {0}", value));
	}

	private boolean isGuid(AttributeCondition condition) {
		Field<?> field = condition.getField();
		if (condition.getValue() instanceof String) {
			String guidString = ((String) condition.getValue());

			// Only String values on fields using the ID template qualify. The pattern merely
			// requires that the value has no whitespace.
			return ProjectServerFieldTemplates.ID.equals(field.getFieldTemplate())
					&& PATTERN.matcher(guidString).matches();
		}
		return false;
	}

	private boolean isNumeric(AttributeCondition condition) {
		Field<?> field = condition.getField();
		// The check uses the declared field type, so a Double value reaches the query as its
		// M-suffixed text, without quotes.
		return Long.class.equals(field.getType()) || Double.class.equals(field.getType());
	}

	private boolean isBoolean(AttributeCondition condition) {
		Field<?> field = condition.getField();
		return Boolean.class.equals(field.getType());
	}

	private static String encode(String value) {
		try {
			// Uses form encoding, so spaces become '+' and quotes become %27. Every Java platform
			// must support UTF-8, so the catch only satisfies the checked exception.
			return URLEncoder.encode(value, Charsets.UTF_8.name());
		} catch (UnsupportedEncodingException e) {
			throw new IllegalArgumentException("Failed to url encode value '" + value + "'", e);
		}
	}
}
