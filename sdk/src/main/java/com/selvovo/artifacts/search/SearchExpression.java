package com.selvovo.artifacts.search;

/**
 * A node of a query language search: either an {@link AttributeCondition} (a leaf) or a
 * {@link LogicalExpression} combining further expressions.
 */
public interface SearchExpression {
}
