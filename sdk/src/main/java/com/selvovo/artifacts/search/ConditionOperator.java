package com.selvovo.artifacts.search;

/**
 * How an {@link AttributeCondition} compares the value of its field.
 */
public enum ConditionOperator {
	/**
	 * Only EQUALS has a builder shortcut among these. NOT_EQUALS, GREATER_THAN and LESS_THAN go
	 * through Builder.is.
	 */
	EQUALS,
	NOT_EQUALS,
	/**
	 * For text, the value is a substring; for a multi-value field, the values are all contained.
	 */
	CONTAINS,
	GREATER_THAN,
	LESS_THAN,
	/**
	 * The field has no value; the condition carries no value.
	 */
	EMPTY,
	/**
	 * The field has a value; the condition carries no value.
	 */
	NOT_EMPTY
}
