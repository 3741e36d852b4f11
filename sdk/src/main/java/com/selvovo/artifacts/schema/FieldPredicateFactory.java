package com.selvovo.artifacts.schema;

/**
 * Creates a predicate relative to a given field, for example one that accepts the fields matching it.
 */
@FunctionalInterface
public interface FieldPredicateFactory {

	/**
	 * The given field is the reference that the returned predicate is built around.
	 */
	FieldPredicate create(Field<?> field);
}
