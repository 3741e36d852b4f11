package com.selvovo.artifacts.spi.search;

import com.google.common.collect.ImmutableList;
import com.selvovo.artifacts.search.ConditionOperator;

import java.util.List;

/**
 * The condition operators a query language supports on one field.
 */
public final class OperatorCapabilities {

	private final List<ConditionOperator> operators;

	private OperatorCapabilities(List<ConditionOperator> operators) {
		// Copied into an immutable list, so later changes to the caller's list do not show; Guava
		// rejects null operators.
		this.operators = ImmutableList.copyOf(operators);
	}

	public static OperatorCapabilities supports(ConditionOperator... operators) {
		// Copied from the array, so later changes to it do not reach the capabilities.
		return new OperatorCapabilities(ImmutableList.copyOf(operators));
	}

	public static OperatorCapabilities supports(List<ConditionOperator> operators) {
		return new OperatorCapabilities(operators);
	}

	/**
	 * The supported operators, in the order given; empty if the field cannot be used in a condition.
	 */
	public List<ConditionOperator> getSupportedOperators() {
		return operators;
	}
}
