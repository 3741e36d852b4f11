package com.selvovo.hub.activity.metrics.usage;

import org.eclipse.jdt.annotation.Nullable;

/**
 * Representation of a noMatchStrategy belonging to the route of an integration.
 */
public class UsageOverviewIntegrationRouteNoMatchStrategy {

	/**
	 * True if an error should occur.
	 */
	private final boolean shouldError;

	/**
	 * Information on the default project.
	 */
	@Nullable
	private final UsageOverviewNameIdPair defaultProject;

	/**
	 * Construct a no-match strategy representation.
	 * 
	 * @param shouldError true if an error should occur
	 * @param defaultProject the default project
	 */
	public UsageOverviewIntegrationRouteNoMatchStrategy(boolean shouldError, @Nullable UsageOverviewNameIdPair defaultProject) {
		// defaultProject may be null whether or not shouldError is set; the two values are stored
		// as given and not checked against each other.
		this.shouldError = shouldError;
		this.defaultProject = defaultProject;
	}

	/**
	 * True if an error should occur.
	 * 
	 * @return <code>true</code> if an error should occur
	 */
	public boolean isShouldError() {
		return shouldError;
	}

	/**
	 * The default project.
	 * 
	 * @return the project
	 */
	@Nullable
	public UsageOverviewNameIdPair getDefaultProject() {
		// Null when the route's no-match strategy has no default target.
		return defaultProject;
	}
}
