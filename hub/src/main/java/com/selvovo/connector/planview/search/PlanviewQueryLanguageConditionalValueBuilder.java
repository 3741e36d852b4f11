/*
 * Converts one attribute condition that has a value operator into a SQL condition. Fields with the
 * project template become an IN over a project subquery. Every other field is dispatched on its
 * declared type. Durations become minutes, Double and Long are used directly, ValueWithLabel
 * becomes an id or an "id|label" text, and dates become XML date text. Strings are compared
 * directly, or inside EXISTS subqueries over long_text for custom long-text fields. The long-text
 * base query is public because the empty-condition builder reuses it.
 */
package com.selvovo.connector.planview.search;

import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.search.AttributeCondition;
import com.selvovo.artifacts.search.ConditionOperator;
import com.selvovo.artifacts.search.QueryLanguageSearchDefinition;
import com.selvovo.artifacts.types.Duration;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.planview.schema.PlanviewArtifactFields;
import com.selvovo.connector.planview.schema.PlanviewFieldTemplates;
import com.selvovo.connector.planview.schema.custom.PlanviewCustomFieldSchemaRetriever;
import com.selvovo.connector.planview.soap.PlanviewQueries;
import com.selvovo.connector.planview.sql.PlanviewSqlQueries;
import com.selvovo.connector.planview.sql.PlanviewSqlQueryBuilder;
import com.selvovo.connector.planview.sql.PlanviewSqlQueryCondition;
import com.selvovo.connector.planview.sql.PlanviewSqlQueryFunctions;
import com.selvovo.connector.planview.sql.PlanviewSqlSubQuery;

import java.util.Date;

public class PlanviewQueryLanguageConditionalValueBuilder {

	/**
	 * The condition value is cast to the Java type matching the field type, so a value of another
	 * class throws ClassCastException. Only Duration, Double, Long, ValueWithLabel, Date and
	 * String are accepted; any other type, Integer included, raises IllegalArgumentException.
	 */
	public static PlanviewSqlQueryCondition convertCondition(QueryLanguageSearchDefinition searchDefinition,
			int primaryPlanningLevel, AttributeCondition condition) {
		String column = PlanviewQueryLanguageColumnBuilder.convertFieldToColumn(condition.getField());
		Field<?> field = condition.getField();
		Class<?> fieldType = field.getType();

		// The project check runs before type dispatch, so the column computed above is unused for
		// project fields.
		if (PlanviewFieldTemplates.PROJECT.equals(field.getFieldTemplate())) {
			return createProjectCondition(searchDefinition, primaryPlanningLevel, condition);
		}

		if (fieldType.equals(Duration.class)) {
			return createConditionalNumberValue(condition, column, convertDurationValue(condition));
		} else if (fieldType.equals(Double.class) || fieldType.equals(Long.class)) {
			return createConditionalNumberValue(condition, column, (Number) condition.getValue());
		} else if (fieldType.equals(ValueWithLabel.class)) {
			return createConditionalTextValue(condition, column, convertValueWithLabel(condition));
		} else if (fieldType.equals(Date.class)) {
			return createConditionalTextValue(condition, column, convertDateValue(condition));
		} else if (fieldType.equals(String.class)) {
			return createConditionalStringValue(condition, column);
		} else {
			throw new IllegalArgumentException("Unsupported type: " + fieldType);
		}
	}

	private static PlanviewSqlQueryCondition createProjectCondition(QueryLanguageSearchDefinition searchDefinition,
			int primaryPlanningLevel, AttributeCondition condition) {
		PlanviewSqlSubQuery projectQuery = PlanviewSqlQueries.subQuery(PlanviewSearchArtifactQueries
				.createQueryLanguageProjectQuery(searchDefinition, primaryPlanningLevel, condition));
		return PlanviewSqlQueries.in("s.structure_code", projectQuery);
	}

	/**
	 * Number columns support only EQUALS, NOT_EQUALS, LESS_THAN and GREATER_THAN. CONTAINS and any
	 * other operator throw.
	 */
	protected static PlanviewSqlQueryCondition createConditionalNumberValue(AttributeCondition condition, String column,
			Number value) {
		ConditionOperator operator = condition.getOperator();
		switch (operator) {
			case EQUALS:
				return PlanviewSqlQueries.eq(column, PlanviewSqlQueryFunctions.number(value));
			case NOT_EQUALS:
				// SQL "<>" is never true against NULL, so the IS NULL branch is needed to count
				// rows with no value as not equal. Example: for "!= 60", a row whose column is
				// NULL is included.
				return PlanviewSqlQueries.or(PlanviewSqlQueries.notEq(column, PlanviewSqlQueryFunctions.number(value)),
						PlanviewSqlQueries.isNull(column));
			case LESS_THAN:
				return PlanviewSqlQueries.less(column, PlanviewSqlQueryFunctions.number(value));
			case GREATER_THAN:
				return PlanviewSqlQueries.greater(column, PlanviewSqlQueryFunctions.number(value));
			default:
				throw new IllegalArgumentException("Unsupported condition operator:" + operator.toString());
		}
	}

	/**
	 * Compared by minute count, so a two-hour duration becomes 120.
	 */
	private static Number convertDurationValue(AttributeCondition condition) {
		Duration valueDuration = (Duration) condition.getValue();
		return valueDuration.getAsMinutes();
	}

	/**
	 * Text columns add CONTAINS to the four comparison operators, and values are compared as
	 * strings.
	 */
	private static PlanviewSqlQueryCondition createConditionalTextValue(AttributeCondition condition, String column,
			String value) {
		ConditionOperator operator = condition.getOperator();
		switch (operator) {
			case EQUALS:
				return PlanviewSqlQueries.eq(column, PlanviewSqlQueryFunctions.string(value));
			case NOT_EQUALS:
				return PlanviewSqlQueries.or(PlanviewSqlQueries.notEq(column, PlanviewSqlQueryFunctions.string(value)),
						PlanviewSqlQueries.isNull(column));
			case LESS_THAN:
				return PlanviewSqlQueries.less(column, PlanviewSqlQueryFunctions.string(value));
			case GREATER_THAN:
				return PlanviewSqlQueries.greater(column, PlanviewSqlQueryFunctions.string(value));
			case CONTAINS:
				// The value is wrapped for LIKE: "abc" becomes "%abc%". Any % or _ inside the
				// value also acts as a wildcard.
				return PlanviewSqlQueries.like(column, PlanviewSqlQueryFunctions.string("%" + value + "%"));
			default:
				throw new IllegalArgumentException("Unsupported condition operator:" + operator.toString());
		}
	}

	/**
	 * Custom fields and the project identity compare by id alone. Every other ValueWithLabel field
	 * must be the work status field, or the work status conversion throws.
	 */
	private static String convertValueWithLabel(AttributeCondition condition) {
		ValueWithLabel value = (ValueWithLabel) condition.getValue();
		if (isNotWorkStatusField(condition)) {
			return value.getId();
		} else {
			return convertToWorkStatusValue(condition);
		}
	}

	private static boolean isNotWorkStatusField(AttributeCondition condition) {
		return PlanviewCustomFieldSchemaRetriever.isCustomField(condition.getField()) || condition.getField().getIdentity().equals(PlanviewFieldTemplates.PROJECT.getIdentity());
	}

	private static String convertToWorkStatusValue(AttributeCondition condition) {
		if (!condition.getField().getIdentity().equals(PlanviewArtifactFields.WORK_STATUS.getIdentity())) {
			throw new IllegalArgumentException("Incorrect Work Status field selected");
		}
		ValueWithLabel value = (ValueWithLabel) condition.getValue();
		// Example: id "3" with label "Active" gives "3|Active".
		return value.getId() + "|" + value.getLabel();
	}

	private static String convertDateValue(AttributeCondition condition) {
		Date valueDate = (Date) condition.getValue();
		return PlanviewQueries.toXmlDate(valueDate).toString();
	}

	/**
	 * Long-text values live in long_text rows, one lookup per field and artifact, so they are
	 * compared inside a correlated subquery instead of on a joined column.
	 */
	private static PlanviewSqlQueryCondition createConditionalStringValue(AttributeCondition condition, String column) {
		if (PlanviewQueryLanguageColumnBuilder.isCustomLongText(condition.getField())) {
			return createConditionalLongTextValue(condition, column, (String) condition.getValue());
		} else {
			return createConditionalTextValue(condition, column, (String) condition.getValue());
		}
	}

	/**
	 * Long text supports only EQUALS, NOT_EQUALS and CONTAINS; ordering operators throw.
	 */
	private static PlanviewSqlQueryCondition createConditionalLongTextValue(AttributeCondition condition, String column,
			String value) {
		ConditionOperator operator = condition.getOperator();
		switch (operator) {
			case EQUALS:
				// True when this artifact has a long_text row for the field whose line_text equals
				// the value.
				return PlanviewSqlQueries.exists(new PlanviewSqlSubQuery(createLongTextBaseQueryBuilder(condition)
						.where(PlanviewSqlQueries.eq(column, PlanviewSqlQueryFunctions.string(value)))));
			case NOT_EQUALS:
				return createConditionalLongTextNotEqualsValue(condition, column, value);
			case CONTAINS:
				return PlanviewSqlQueries.exists(new PlanviewSqlSubQuery(createLongTextBaseQueryBuilder(condition)
						.where(PlanviewSqlQueries.like(column, PlanviewSqlQueryFunctions.string("%" + value + "%")))));
			default:
				throw new IllegalArgumentException("Unsupported condition operator:" + operator.toString());
		}
	}

	/**
	 * Creates a PlanviewSqlQueryBuilder that has the base column selection, from table join, and where condition for a long text condition.
	 */
	public static PlanviewSqlQueryBuilder createLongTextBaseQueryBuilder(AttributeCondition condition) {
		// Selects the constant 1 because only the existence of a row matters. key1 chooses the
		// field, and key2 = s.structure_code ties the subquery to the outer artifact row.
		return PlanviewSqlQueries.select("1").from(PlanviewSqlQueries.table("long_text", "lt"))
				.where(PlanviewSqlQueries.eq("lt.key1", PlanviewSqlQueryFunctions.string(getLongTextKey(condition))))
				.where(PlanviewSqlQueries.eq("s.structure_code", PlanviewSqlQueryFunctions.column("lt.key2")));
	}

	/**
	 * Gets the long text key: the condition's custom field id without its prefix.
	 */
	public static String getLongTextKey(AttributeCondition condition) {
		return PlanviewCustomFieldSchemaRetriever.getCustomFieldIdWithoutPrefix(condition.getField());
	}

	/**
	 * True when some long_text row for the field differs from the value, or when the artifact has
	 * no row at all. This matches the NULL-inclusive NOT_EQUALS used for plain columns. An
	 * artifact with one row equal to the value and another row that differs also matches.
	 */
	private static PlanviewSqlQueryCondition createConditionalLongTextNotEqualsValue(AttributeCondition condition,
			String column, String value) {
		PlanviewSqlQueryBuilder longTextExistsBuilder = createLongTextBaseQueryBuilder(condition).where(
				PlanviewSqlQueries.notEq(column, PlanviewSqlQueryFunctions.string(value)));
		return PlanviewSqlQueries.or(
				PlanviewSqlQueries.exists(new PlanviewSqlSubQuery(longTextExistsBuilder)),
				PlanviewSqlQueries.notExists(new PlanviewSqlSubQuery(createLongTextBaseQueryBuilder(condition))));
	}
}
