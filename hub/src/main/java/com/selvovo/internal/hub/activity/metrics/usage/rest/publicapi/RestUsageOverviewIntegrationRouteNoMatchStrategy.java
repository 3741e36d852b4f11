/*
 * REST form of what a conditional route does when no predicate matches. It carries an error flag
 * and an optional default project to route to. The constructor copies the flag directly. It passes
 * the whole domain strategy to toRest, which reads the default project and wraps it only when it
 * is present.
 */
package com.selvovo.internal.hub.activity.metrics.usage.rest.publicapi;

import com.selvovo.hub.activity.metrics.usage.UsageOverviewIntegrationRouteNoMatchStrategy;
import com.selvovo.hub.activity.metrics.usage.UsageOverviewNameIdPair;

import io.swagger.v3.oas.annotations.media.Schema;

import org.eclipse.jdt.annotation.Nullable;

@Schema(name = "RestUsageOverviewIntegrationRouteNoMatchStrategy", description = "Integration route no match strategy.")
public class RestUsageOverviewIntegrationRouteNoMatchStrategy {

	@Schema(description = "Hub can produce an error if no conditional route is matched.")
	private final boolean shouldError;

	@Schema(description = "An optional default project to route to if no conditional route is matched.")
	@Nullable
	private final RestUsageOverviewNameIdPair defaultProject;

	public RestUsageOverviewIntegrationRouteNoMatchStrategy(
			UsageOverviewIntegrationRouteNoMatchStrategy usageOverviewIntegrationRouteNoMatchStrategy) {
		this.shouldError = usageOverviewIntegrationRouteNoMatchStrategy.isShouldError();
		// toRest receives the whole strategy, not the project, and reads the default project
		// itself.
		this.defaultProject = toRest(usageOverviewIntegrationRouteNoMatchStrategy);
	}

	@Nullable
	private RestUsageOverviewNameIdPair toRest(
			UsageOverviewIntegrationRouteNoMatchStrategy usageOverviewIntegrationRouteNoMatchStrategy) {
		// A null default project stays null, so clients can tell that no fallback project is set.
		final UsageOverviewNameIdPair defaultProject = usageOverviewIntegrationRouteNoMatchStrategy.getDefaultProject();
		return defaultProject == null ? null : new RestUsageOverviewNameIdPair(defaultProject);
	}

	public boolean isShouldError() {
		return shouldError;
	}

	@Nullable
	public RestUsageOverviewNameIdPair getDefaultProject() {
		return defaultProject;
	}

}
