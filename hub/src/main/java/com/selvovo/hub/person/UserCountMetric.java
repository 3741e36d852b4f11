package com.selvovo.hub.person;

import lombok.Getter;

import org.eclipse.jdt.annotation.Nullable;

/**
 * User count for one integration and repository pair. A null id is stored as "unknown_id", so the
 * getters never return null.
 */
@Getter
public class UserCountMetric {
	private final int userCount;
	private final String integrationId;
	private final String repositoryId;

	private static final String DEFAULT_ID = "unknown_id";

	/**
	 * Returns a {@link UserCountMetric} for a specific integrationId and repositoryId combination.
	 * If either is null, the default id "unknown_id" is stored in its place.
	 * @param userCount of a given day
	 * @param integrationId for the returned {@link UserCountMetric}
	 * @param repositoryId for the returned {@link UserCountMetric}
	 * @return a {@link UserCountMetric}
	 */
	public static UserCountMetric create(int userCount, String integrationId, String repositoryId) {
		// For example, create(3, null, "r1") gives integrationId "unknown_id" and repositoryId
		// "r1".
		return new UserCountMetric(userCount, integrationId, repositoryId);
	}

	private UserCountMetric(int userCount, String integrationId, String repositoryId) {
		this.userCount = userCount;
		this.integrationId = checkAndAssignDefaultId(integrationId);
		this.repositoryId = checkAndAssignDefaultId(repositoryId);
	}

	// Replaces a missing id with the default id
	private String checkAndAssignDefaultId(@Nullable String id) {
		// The package is non-null by default, so this parameter is explicitly marked nullable to
		// allow the check.
		if (id == null) {
			return DEFAULT_ID;
		}
		return id;
	}
}
