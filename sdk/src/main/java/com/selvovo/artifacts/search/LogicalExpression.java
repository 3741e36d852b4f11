package com.selvovo.artifacts.search;

import com.google.common.collect.ImmutableList;

import java.util.List;

import org.eclipse.jdt.annotation.Nullable;

/**
 * A search expression that combines its sub-expressions with AND ({@link AndExpression}) or OR
 * ({@link OrExpression}). Created with {@link LogicalExpressionBuilder}.
 */
public abstract class LogicalExpression implements SearchExpression {

	/**
	 * True when all sub-expressions are true.
	 */
	public static final class AndExpression extends LogicalExpression {

		AndExpression(List<SearchExpression> expressions) {
			super(expressions);
		}
	}

	/**
	 * True when any sub-expression is true.
	 */
	public static final class OrExpression extends LogicalExpression {

		OrExpression(List<SearchExpression> expressions) {
			super(expressions);
		}
	}

	private final List<SearchExpression> expressions;

	/**
	 * Private, so the nested AndExpression and OrExpression are the only subclasses. The list is
	 * copied, so later builder additions do not show.
	 */
	private LogicalExpression(List<SearchExpression> expressions) {
		this.expressions = ImmutableList.copyOf(expressions);
	}

	public List<SearchExpression> getExpressions() {
		return expressions;
	}

	@Override
	public boolean equals(@Nullable Object obj) {
		// The class test keeps an AND and an OR of the same list unequal; list equality makes
		// order count, so AND[a, b] differs from AND[b, a].
		return this == obj || obj != null && obj.getClass() == getClass()
				&& expressions.equals(((LogicalExpression) obj).expressions);
	}

	@Override
	public int hashCode() {
		return 31 * getClass().hashCode() + expressions.hashCode();
	}

	@Override
	public String toString() {
		return getClass().getSimpleName() + expressions;
	}
}
