/*
 * Immutable top-level REST body of the usage overview, built by the converter from
 * already-converted sections. The version and environment strings must be present; a null for
 * either throws at construction with a message naming the field. The activity, integrations and
 * repositories sections are stored exactly as passed, with no check, and the getters return them
 * unchanged.
 */
package com.selvovo.internal.hub.activity.metrics.usage.rest.publicapi;

import com.google.common.base.Preconditions;

import io.swagger.v3.oas.annotations.media.Schema;

@Schema(
		name = "UsageOverview",
		description = "Provides metadata relating to Flowbridge Server usage over time.")
public class RestUsageOverview {

	@Schema(description = "The version of Flowbridge Server.")
	private final String version;
	@Schema(description = "The environment type (Production or Testing) of Flowbridge Server.")
	private final String environment;
	private final RestUsageOverviewActivity activity;
	private final RestUsageOverviewIntegrations integrations;
	private final RestUsageOverviewRepositories repositories;

	public RestUsageOverview(String version, String environment, RestUsageOverviewActivity activity,
			RestUsageOverviewIntegrations integrations, RestUsageOverviewRepositories repositories) {
		// checkNotNull returns its argument, so the check and the assignment happen in one step; a
		// null throws a NullPointerException carrying this message.
		this.version = Preconditions.checkNotNull(version, "Must have a Hub version.");
		this.environment = Preconditions.checkNotNull(environment, "Must have a Hub environment value.");
		this.activity = activity;
		this.integrations = integrations;
		this.repositories = repositories;
	}

	public String getVersion() {
		return version;
	}

	public String getEnvironment() {
		return environment;
	}

	public RestUsageOverviewActivity getActivity() {
		return activity;
	}

	public RestUsageOverviewIntegrations getIntegrations() {
		return integrations;
	}

	public RestUsageOverviewRepositories getRepositories() {
		return repositories;
	}
}
