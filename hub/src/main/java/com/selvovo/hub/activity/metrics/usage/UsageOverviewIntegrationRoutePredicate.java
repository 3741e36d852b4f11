package com.selvovo.hub.activity.metrics.usage;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NonNull;

/**
 * Representation of a filter predicate belonging to the target of an integration route.
 */
@AllArgsConstructor
public class UsageOverviewIntegrationRoutePredicate {

	/**
	 * Name of the field being used for the predicate.
	 */
	@Getter
	@NonNull
	private final String field;

	/**
	 * Value being used for the predicate.
	 */
	@Getter
	@NonNull
	private final String valueEquals;
}
