/*
 * Translates a query-language expression tree into Remedy qualification text. getQueryString
 * starts at the root logical expression. toSubExpression and toQueryTerm then recurse, so every
 * logical group becomes a parenthesized list joined by AND or OR, and every attribute condition
 * becomes "id operator value". Subclasses supply the field id through getQueryId and the raw value
 * through toRemedyValue, so both must return text Remedy accepts.
 */
package com.selvovo.connector.bmc.remedy.search;

import com.google.common.base.Joiner;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.search.AttributeCondition;
import com.selvovo.artifacts.search.ConditionOperator;
import com.selvovo.artifacts.search.LogicalExpression;
import com.selvovo.artifacts.search.QueryLanguageSearchDefinition;
import com.selvovo.artifacts.search.SearchExpression;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.bmc.remedy.schema.RemedyArtifactFields;

import java.text.MessageFormat;
import java.util.List;
import java.util.stream.Collectors;

public abstract class RemedyQueryLanguageBuilder {

	public String getQueryString(QueryLanguageSearchDefinition searchDefinition) {
		// The artifact type is read once and passed down to every term, because getQueryId may
		// pick a different id depending on the type.
		return toSubExpression(searchDefinition.getExpression(),
				searchDefinition.getAttributeChecked(RemedyArtifactFields.TYPE));
	}

	private String toSubExpression(LogicalExpression rootExpresson, ValueWithLabel type) {
		// Nested logical expressions recurse here, so nesting depth in the text matches the tree
		// depth.
		List<String> queryTerms = rootExpresson.getExpressions().stream()
				.map(expression -> toQueryTerm(expression, type)).collect(Collectors.toList());

		// For example, an AND of a = 1 and b CONTAINS x gives (a = 1 AND b LIKE "%x%"), while a
		// group with no children gives ().
		return MessageFormat.format("({0})", Joiner.on(MessageFormat.format(" {0} ", getLogicOperator(rootExpresson)))
				.join(queryTerms));
	}

	private String getLogicOperator(LogicalExpression expression) {
		if (expression instanceof LogicalExpression.AndExpression) {
			return "AND"; // NON-NLS-1$
		} else if (expression instanceof LogicalExpression.OrExpression) {
			return "OR"; // NON-NLS-1$
		}
		// Any logical expression that is neither AND nor OR fails the whole query.
		throw new IllegalArgumentException("Unknown expression type: " + expression.getClass().getSimpleName());
	}

	private String toQueryTerm(SearchExpression expression, ValueWithLabel type) {
		if (expression instanceof LogicalExpression) {
			return toSubExpression((LogicalExpression) expression, type);
		} else {
			// Anything that is not a logical expression is cast to AttributeCondition, so any
			// other SearchExpression kind fails with a ClassCastException.
			return toQueryTerm((AttributeCondition) expression, type);
		}
	}

	private String toQueryTerm(AttributeCondition condition, ValueWithLabel type) {
		String queryId = getQueryId(condition, type);

		String queryTerm = MessageFormat.format("{0} {1} {2}", queryId, getConditionOperator(condition), //
				getValue(condition));
		// not equals doesn't account for null values so we must do an explicit uninitialized check.
		if (ConditionOperator.NOT_EQUALS.equals(condition.getOperator())) {
			// For example, a != "x" becomes (a != "x" OR a = $NULL$), so records with an empty
			// field still match.
			return MessageFormat.format("({0} OR {1} = $NULL$)", queryTerm, queryId);
		} else {
			return queryTerm;
		}
	}

	/**
	 * Remedy supports querying by ID (their internal id) or by a specific template ID. TaskId always maps to Remedy ID,
	 * except on a task where it maps to Id template.
	 */
	protected abstract String getQueryId(AttributeCondition condition, ValueWithLabel type);

	private String getConditionOperator(AttributeCondition condition) {
		// These are the only operators RemedyQueryLanguageSearchDefinition offers, so any other
		// operator only arrives here if those capabilities change.
		switch (condition.getOperator()) {
		case CONTAINS:
			return "LIKE"; // NON-NLS-1$
		case EQUALS:
			return "="; // NON-NLS-1$
		case GREATER_THAN:
			return ">"; // NON-NLS-1$
		case LESS_THAN:
			return "<"; // NON-NLS-1$
		case NOT_EQUALS:
			return "!="; // NON-NLS-1$
		default:
			throw new IllegalArgumentException("Unsupported condition operator:" + condition.getOperator());
		}
	}

	private String getValue(AttributeCondition condition) {
		String value = toRemedyValue(condition);
		// The % wildcards are added before quoting, so CONTAINS x ends up as "%x%".
		if (ConditionOperator.CONTAINS.equals(condition.getOperator())) {
			value = MessageFormat.format("%{0}%", value); // NON-NLS-1$
		}
		// remedy requires non-numeric values to be quoted
		if (!isNumeric(condition)) {
			value = MessageFormat.format("\"{0}\"", value); // NON-NLS-1$
		}
		return value;
	}

	/**
	 * Only Long fields count as numeric, so Double and Date values are still wrapped in quotes.
	 */
	private boolean isNumeric(AttributeCondition condition) {
		Field<?> field = condition.getField();
		return Long.class.equals(field.getType());
	}

	protected abstract String toRemedyValue(AttributeCondition condition);

}
