/*
 * Plain holder that groups a version string, an environment string, and the activity, integration
 * and repository sections of a usage overview.
 */
package com.selvovo.hub.activity.metrics.usage;

public class UsageOverview {
	private final String version;
	private final String environment;
	private final UsageOverviewActivity activity;
	private final UsageOverviewIntegrations integrations;
	private final UsageOverviewRepositories repositories;

	/**
	 * Stores each argument as given, with no null or value checks, so any getter returns null if a
	 * caller passed null.
	 */
	public UsageOverview(String version, String environment, UsageOverviewActivity activity,
			UsageOverviewIntegrations integrations, UsageOverviewRepositories repositories) {
		this.version = version;
		this.environment = environment;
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

	public UsageOverviewActivity getActivity() {
		return activity;
	}

	public UsageOverviewIntegrations getIntegrations() {
		return integrations;
	}

	public UsageOverviewRepositories getRepositories() {
		return repositories;
	}
}
