/*
 * Holds a route count beside the route list, both final and exposed through Lombok getters.
 */
package com.selvovo.hub.activity.metrics.usage;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NonNull;

@AllArgsConstructor
public class UsageOverviewIntegrationRoutes {

	@Getter
	private final int count;

	@Getter
	@NonNull
	private final List<UsageOverviewIntegrationRoute> list;
}
