/*
 * REST form of one conditional routing predicate, pairing a field name with the value it must
 * equal. Both strings are copied from the domain predicate as they are.
 */
package com.selvovo.internal.hub.activity.metrics.usage.rest.publicapi;

import com.selvovo.hub.activity.metrics.usage.UsageOverviewIntegrationRoutePredicate;

import io.swagger.v3.oas.annotations.media.Schema;

import lombok.NonNull;

@Schema(name = "RestUsageOverviewIntegrationRoutePredicate", description = "Integration route predicate.")
public class RestUsageOverviewIntegrationRoutePredicate {

	@Schema(description = "The field name.")
	@NonNull
	private final String field;

	@Schema(description = "The value the field must match in order for the conditional route to be followed.")
	@NonNull
	private final String valueEquals;

	public RestUsageOverviewIntegrationRoutePredicate(
			UsageOverviewIntegrationRoutePredicate usageOverviewIntegrationRoutePredicate) {
		// Plain reference copies; the constructor runs no null or format check.
		this.field = usageOverviewIntegrationRoutePredicate.getField();
		this.valueEquals = usageOverviewIntegrationRoutePredicate.getValueEquals();
	}

	@NonNull
	public String getField() {
		return field;
	}

	@NonNull
	public String getValueEquals() {
		return valueEquals;
	}
}
