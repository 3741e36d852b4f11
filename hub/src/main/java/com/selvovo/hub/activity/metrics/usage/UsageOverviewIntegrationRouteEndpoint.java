package com.selvovo.hub.activity.metrics.usage;

import com.google.common.base.Preconditions;

import java.util.Date;
import java.util.List;

import lombok.NonNull;

import org.eclipse.jdt.annotation.Nullable;

/**
 * A definition of a source or target end point in a route in the form of a project.
 * 
 */
public class UsageOverviewIntegrationRouteEndpoint {
	@NonNull
	private final UsageOverviewNameIdPair project;
	@NonNull
	private final List<String> containers;
	@Nullable
	private final Date lastProcessedTime;
	@Nullable
	private final List<UsageOverviewIntegrationRoutePredicate> conditionalRoutingPredicates;

	public UsageOverviewIntegrationRouteEndpoint(@NonNull UsageOverviewNameIdPair project,
			@NonNull List<String> containers, @Nullable Date lastProcessedTime,
			@Nullable List<UsageOverviewIntegrationRoutePredicate> conditionalRoutingPredicates) {
		// Null checks for the required arguments; lastProcessedTime and
		// conditionalRoutingPredicates may be null.
		if (project == null) {
			throw new NullPointerException("project is marked non-null but is null");
		} else if (containers == null) {
			throw new NullPointerException("containers is marked non-null but is null");
		} else {
			this.project = project;
			this.containers = containers;
			// Date is mutable, so a copy is kept and the caller's later changes do not affect this
			// endpoint.
			this.lastProcessedTime = lastProcessedTime == null ? null : new Date(lastProcessedTime.getTime());
			this.conditionalRoutingPredicates = conditionalRoutingPredicates;
		}
	}
	
	/**
	 * The project of the route endpoint.
	 */
	public UsageOverviewNameIdPair getProject() {
		return project;
	}
	
	/**
	 * The containers in the project from which artifacts are routed.
	 */
	public List<String> getContainers() {
		return containers;
	}
	
	/**
	 * The last processed time of the route.
	 * 
	 * @return null if not processed
	 */
	@Nullable
	public Date getLastProcessedTime() {
		// Returns a fresh copy on each call so callers cannot change the stored time.
		return lastProcessedTime == null ? null : new Date(Preconditions.checkNotNull(lastProcessedTime).getTime());
	}
	
	/**
	 * Any predicates associated with the endpoint which must match before an artifact is routed.
	 * 
	 */
	@Nullable
	public List<UsageOverviewIntegrationRoutePredicate> getConditionalRoutingPredicates() {
		return this.conditionalRoutingPredicates;
	}
}
