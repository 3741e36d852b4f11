package com.selvovo.artifacts.search;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.selvovo.artifacts.schema.Field;

import java.util.List;
import java.util.Map;

/**
 * What a connector's query language supports for an artifact schema scope: the fields that may be
 * used in conditions, the operators per field, and the logical expressions.
 */
public class QueryLanguageCapabilities {

	private final List<Field<?>> supportedFields;

	private final Map<Field<?>, List<ConditionOperator>> supportedOperators;

	private final LogicalExpressionCapabilities expressionCapabilities;

	private final boolean modificationOrder;

	/**
	 * @param supportedOperators
	 *            the operators of each supported field
	 * @param modificationOrder
	 *            whether search results come in order of modification
	 */
	public QueryLanguageCapabilities(List<Field<?>> supportedFields,
			Map<Field<?>, List<ConditionOperator>> supportedOperators,
			LogicalExpressionCapabilities expressionCapabilities, boolean modificationOrder) {
		this.supportedFields = ImmutableList.copyOf(supportedFields);
		// Shallow copy: the operator lists stay the caller's, and null keys or values throw.
		this.supportedOperators = ImmutableMap.copyOf(supportedOperators);
		// Required. The lists and map already throw on null inside copyOf.
		this.expressionCapabilities = Preconditions.checkNotNull(expressionCapabilities);
		this.modificationOrder = modificationOrder;
	}

	public List<Field<?>> getSupportedFields() {
		return supportedFields;
	}

	/**
	 * Empty for a field that is not supported.
	 */
	public List<ConditionOperator> getSupportedOperators(Field<?> field) {
		List<ConditionOperator> operators = supportedOperators.get(field);
		// Copied on every call, so callers cannot change the stored list. A field in
		// supportedFields but missing from the map gets an empty list.
		return operators == null ? ImmutableList.of() : ImmutableList.copyOf(operators);
	}

	public LogicalExpressionCapabilities getExpressionCapabilities() {
		return expressionCapabilities;
	}

	public boolean supportsModificationOrder() {
		return modificationOrder;
	}
}
