package com.selvovo.artifacts.schema;

import java.util.function.Predicate;

/**
 * A condition on fields; see {@link FieldPredicates}.
 */
public abstract class FieldPredicate implements Predicate<Field<?>> {

	/**
	 * test() delegates here, so subclasses implement only accept.
	 */
	public abstract boolean accept(Field<?> field);

	@Override
	public boolean test(Field<?> field) {
		return accept(field);
	}
}
