package com.selvovo.artifacts.search;

import com.google.common.base.Preconditions;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

/**
 * Collects sub-expressions for an AND or an OR expression.
 */
public class LogicalExpressionBuilder {

	public static LogicalExpressionBuilder and() {
		return new LogicalExpressionBuilder(LogicalExpression.AndExpression::new);
	}

	public static LogicalExpressionBuilder or() {
		return new LogicalExpressionBuilder(LogicalExpression.OrExpression::new);
	}

	private final Function<List<SearchExpression>, LogicalExpression> factory;

	private final List<SearchExpression> expressions = new ArrayList<>();

	private LogicalExpressionBuilder(Function<List<SearchExpression>, LogicalExpression> factory) {
		this.factory = factory;
	}

	public LogicalExpressionBuilder add(SearchExpression expression) {
		// Nulls are rejected here, before ImmutableList.copyOf would reject them on create().
		expressions.add(Preconditions.checkNotNull(expression, "Must provide an expression"));
		return this;
	}

	/**
	 * Creates the expression from the sub-expressions added so far; may be called more than once.
	 */
	public LogicalExpression create() {
		// The expression copies the list, so add() after create() does not change it.
		// add(a).create() then add(b).create() gives [a] and [a, b].
		return factory.apply(expressions);
	}
}
