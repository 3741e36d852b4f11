package com.selvovo.artifacts.spi.extension;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * The types of the values that the operations of a contributed service may be given.
 */
public class ContributedOperationParameterTypes {

	private final Set<Class<?>> listTypes = new LinkedHashSet<>();

	ContributedOperationParameterTypes() {
	}

	/**
	 * Lists of values of the type may be bound in an operation context, and injected as {@code List<type>}.
	 */
	public void bindListOfType(Class<?> type) {
		// Adding a type twice has no effect.
		listTypes.add(type);
	}

	boolean allowsListOf(Class<?> type) {
		// Exact class match: a subclass of a bound type is not allowed.
		return listTypes.contains(type);
	}
}
