/*
 * Immutable pairing of an artifact filter predicate with one of two no-match strategy values,
 * ERROR or IGNORE. The constructor rejects a null for either argument, because checkNotNull throws
 * a NullPointerException, so both getters never return null.
 */
package com.selvovo.services.rest.model;

import static com.google.common.base.Preconditions.checkNotNull;

import org.eclipse.jdt.annotation.NonNull;

public class RestRoutingFilter {

	/**
	 * Nested enum, so code outside this class names it as
	 * RestRoutingFilter.RestRoutingFilterNoMatchStrategy.
	 */
	public static enum RestRoutingFilterNoMatchStrategy {
		ERROR, IGNORE
	}

	private final RestArtifactFilterPredicate routingFilterPredicate;
	private final RestRoutingFilterNoMatchStrategy noMatchStrategy;

	public RestRoutingFilter(@NonNull RestArtifactFilterPredicate routingFilterPredicate,
			@NonNull RestRoutingFilterNoMatchStrategy noMatchStrategy) {
		this.routingFilterPredicate = checkNotNull(routingFilterPredicate);
		this.noMatchStrategy = checkNotNull(noMatchStrategy);
	}

	public RestArtifactFilterPredicate getRoutingFilterPredicate() {
		return routingFilterPredicate;
	}

	public RestRoutingFilterNoMatchStrategy getNoMatchStrategy() {
		return noMatchStrategy;
	}

}
