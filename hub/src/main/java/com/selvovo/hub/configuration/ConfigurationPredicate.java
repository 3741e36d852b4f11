package com.selvovo.hub.configuration;

/**
 * Base class for predicates on configuration elements. In particular, it provides a description of the predicate for
 * human-readable information about a configuration element cannot be found or is rejected for some other reason.
 * 
 * @param <T>
 *            the type of the configuration element
 */
public abstract class ConfigurationPredicate<T> {

	/**
	 * @param thing
	 * @return true if the thing is acceptable
	 */
	public abstract boolean apply(T thing);

	/**
	 * @return a human-readable description of this predicate
	 */
	public abstract String describe();

	/**
	 * @return the same as {@link #describe()}
	 */
	@Override
	public final String toString() {
		// Final, so log and exception messages always show the same text as describe.
		return describe();
	}
}
