/*
 * Decides whether a connector's query-language capabilities, read from the supplied builder, can
 * express a whole search expression. The walk recurses from the root at depth 0. Each attribute
 * condition needs its field among the supported fields and its operator among that field's
 * supported operators. Each AND or OR node needs its flag set and must sit no deeper than the
 * nesting limit. The AND and OR flags are also exposed so callers can choose how to combine
 * expressions.
 */
package com.selvovo.internal.services.integration.filter;

import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.search.AttributeCondition;
import com.selvovo.artifacts.search.ConditionOperator;
import com.selvovo.artifacts.search.LogicalExpression;
import com.selvovo.artifacts.search.QueryLanguageCapabilities;
import com.selvovo.artifacts.search.QueryLanguageSearchDefinitionBuilder;
import com.selvovo.artifacts.search.SearchExpression;

import org.springframework.stereotype.Component;

@Component
class SearchExpressionQueryCapabilityService {

	boolean supportsSearchExpression(SearchExpression expression,
			QueryLanguageSearchDefinitionBuilder queryLanguageSearchDefinitionBuilder) {
		return connectorSupportsSearchExpression(expression, queryLanguageSearchDefinitionBuilder, 0);
	}

	boolean isAndSupported(QueryLanguageSearchDefinitionBuilder queryLanguageSearchDefinitionBuilder) {
		return queryLanguageSearchDefinitionBuilder.getCapabilities().getExpressionCapabilities().isAndSupported();
	}

	boolean isOrSupported(QueryLanguageSearchDefinitionBuilder queryLanguageSearchDefinitionBuilder) {
		return queryLanguageSearchDefinitionBuilder.getCapabilities().getExpressionCapabilities().isOrSupported();
	}

	private boolean connectorSupportsSearchExpression(SearchExpression expression,
			QueryLanguageSearchDefinitionBuilder queryLanguageSearchDefinitionBuilder, int depth) {
		// Conditions are checked before the depth test, so leaves are never limited by nesting.
		// With a limit of 0, AND(a, b) passes but AND(a, OR(b, c)) fails, because the OR sits at
		// depth 1.
		if (SearchExpressionPredicates.isAttributeCondition(expression)) {
			return isAttributeConditionSupported(queryLanguageSearchDefinitionBuilder,
					(AttributeCondition) expression);
		}
		if (depth > getMaximumNestedExpressionsDepth(queryLanguageSearchDefinitionBuilder)) {
			return false;
		}
		if (SearchExpressionPredicates.isAndExpression(expression)) {
			return isAndSupported(queryLanguageSearchDefinitionBuilder)
					&& allSubExpressionSupported(expression, queryLanguageSearchDefinitionBuilder, depth);
		}
		if (SearchExpressionPredicates.isOrExpression(expression)) {
			return isOrSupported(queryLanguageSearchDefinitionBuilder)
					&& allSubExpressionSupported(expression, queryLanguageSearchDefinitionBuilder, depth);
		}
		// Any other expression type is treated as an error rather than as unsupported.
		throw new IllegalArgumentException("Search expression is not of a supported type");
	}

	private boolean allSubExpressionSupported(SearchExpression expression,
			QueryLanguageSearchDefinitionBuilder queryLanguageSearchDefinitionBuilder, int depth) {
		// allMatch stops at the first unsupported child, and a logical expression with no children
		// counts as supported.
		return ((LogicalExpression) expression).getExpressions().stream().allMatch(
				subExpression -> connectorSupportsSearchExpression(subExpression, queryLanguageSearchDefinitionBuilder,
						depth + 1));
	}

	private int getMaximumNestedExpressionsDepth(
			QueryLanguageSearchDefinitionBuilder queryLanguageSearchDefinitionBuilder) {
		return queryLanguageSearchDefinitionBuilder//
				.getCapabilities()//
				.getExpressionCapabilities()//
				.getNestingLimit();
	}

	private boolean isAttributeConditionSupported(QueryLanguageSearchDefinitionBuilder queryLanguageSearchDefinitionBuilder,
			AttributeCondition attributeCondition) {
		return fieldAndOperatorSupported(queryLanguageSearchDefinitionBuilder.getCapabilities(),
				attributeCondition.getField(), attributeCondition.getOperator());
	}

	private boolean fieldAndOperatorSupported(QueryLanguageCapabilities capabilities, Field<?> field,
			ConditionOperator boundOperator) {
		// The field must be supported before its operators are looked up.
		return capabilities.getSupportedFields().contains(field)
				&& capabilities.getSupportedOperators(field).contains(boundOperator);
	}
}
