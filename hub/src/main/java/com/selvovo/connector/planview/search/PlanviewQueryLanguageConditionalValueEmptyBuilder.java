/*
 * Converts EMPTY and NOT_EMPTY attribute conditions into SQL. Custom long-text String fields are
 * tested by whether a long_text row exists for the field and artifact, because their column exists
 * only inside that subquery. Every other field is tested with IS NULL or IS NOT NULL on the column
 * from the column builder.
 */
package com.selvovo.connector.planview.search;

import com.selvovo.artifacts.search.AttributeCondition;
import com.selvovo.artifacts.search.ConditionOperator;
import com.selvovo.connector.planview.sql.PlanviewSqlQueries;
import com.selvovo.connector.planview.sql.PlanviewSqlQueryCondition;
import com.selvovo.connector.planview.sql.PlanviewSqlSubQuery;

public class PlanviewQueryLanguageConditionalValueEmptyBuilder {

	public static PlanviewSqlQueryCondition convertEmptyCondition(AttributeCondition condition) {
		String column = PlanviewQueryLanguageColumnBuilder.convertFieldToColumn(condition.getField());
		Class<?> fieldType = condition.getField().getType();
		// The String type check and the long-text check mirror the column builder, which maps
		// exactly these fields to "lt.line_text".
		if (fieldType.equals(String.class) && PlanviewQueryLanguageColumnBuilder.isCustomLongText(condition.getField())) {
			return createConditionalEmptyLongTextValue(condition);
		} else {
			return createConditionalEmptyValue(condition, column);
		}
	}

	private static PlanviewSqlQueryCondition createConditionalEmptyValue(AttributeCondition condition, String column) {
		ConditionOperator operator = condition.getOperator();
		switch (operator) {
			case EMPTY:
				return PlanviewSqlQueries.isNull(column);
			case NOT_EMPTY:
				return PlanviewSqlQueries.isNotNull(column);
			default:
				// Only EMPTY and NOT_EMPTY reach this class; any other operator throws
				// IllegalArgumentException.
				throw new IllegalArgumentException("Unsupported condition operator:" + operator.toString());
		}
	}

	private static PlanviewSqlQueryCondition createConditionalEmptyLongTextValue(AttributeCondition condition) {
		ConditionOperator operator = condition.getOperator();
		switch (operator) {
			case EMPTY:
				// EMPTY here means no long_text row exists for the field and artifact. A row that
				// holds empty text counts as not empty.
				return PlanviewSqlQueries.notExists(new PlanviewSqlSubQuery(
						PlanviewQueryLanguageConditionalValueBuilder.createLongTextBaseQueryBuilder(condition)));
			case NOT_EMPTY:
				return PlanviewSqlQueries.exists(new PlanviewSqlSubQuery(
						PlanviewQueryLanguageConditionalValueBuilder.createLongTextBaseQueryBuilder(condition)));
			default:
				throw new IllegalArgumentException("Unsupported condition operator:" + operator.toString());
		}
	}

}
