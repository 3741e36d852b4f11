/*
 * Type tests for the three search expression shapes used by the filter code, plus a predicate that
 * rejects logical expressions nested deeper than a limit. Depth counts levels of logical
 * expressions below the root and ignores attribute conditions, so AND(a, OR(b, AND(c))) has depth
 * 2 and an AND of plain conditions has depth 0.
 */
package com.selvovo.internal.services.integration.filter;

import com.selvovo.artifacts.search.AttributeCondition;
import com.selvovo.artifacts.search.LogicalExpression;
import com.selvovo.artifacts.search.SearchExpression;

import java.util.function.Predicate;

class SearchExpressionPredicates {

	/**
	 * Anything that is not a logical expression passes, whatever the limit.
	 */
	static Predicate<SearchExpression> isExpressionSatisfyingMaximumNestedDepth(int maximumNestedDepth) {
		return expression -> {
			if (expression instanceof LogicalExpression) {
				return computeLogicalExpressionDepth((LogicalExpression) expression) <= maximumNestedDepth;
			}
			return true;
		};
	}

	static boolean isAndExpression(SearchExpression searchExpression) {
		return searchExpression instanceof LogicalExpression.AndExpression;
	}

	static boolean isOrExpression(SearchExpression searchExpression) {
		return searchExpression instanceof LogicalExpression.OrExpression;
	}

	static boolean isAttributeCondition(SearchExpression searchExpression) {
		return searchExpression instanceof AttributeCondition;
	}

	private static int computeLogicalExpressionDepth(LogicalExpression logicalExpression) {
		return computeLogicalExpressionDepth(logicalExpression, 0);
	}

	/**
	 * documentedDepth is the level of this node, and the reduce is seeded with it. A node without
	 * logical children therefore returns its own level, and a parent returns the deepest level
	 * found below it.
	 */
	private static int computeLogicalExpressionDepth(LogicalExpression logicalExpression, int documentedDepth) {
		return logicalExpression.getExpressions().stream()//
				.filter(LogicalExpression.class::isInstance)//
				.map(LogicalExpression.class::cast)
				.map(logicalExpressionNestedWithinLogicalExpression -> computeLogicalExpressionDepth(
						logicalExpressionNestedWithinLogicalExpression, documentedDepth + 1))//
				.reduce(documentedDepth, Math::max);
	}

	private SearchExpressionPredicates() {
		// Helper class, do not instantiate.
	}

}
