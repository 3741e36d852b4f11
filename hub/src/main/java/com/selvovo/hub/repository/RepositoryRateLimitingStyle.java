package com.selvovo.hub.repository;

public enum RepositoryRateLimitingStyle {
	/**
	 * Do not apply any rate limiting
	 */
	NONE,
	/**
	 * Apply rate limiting
	 */
	ALL,
	/**
	 * Apply low priority rate limiting
	 */
	LOW_PRIORITY;

	/**
	 * For example ALL covers LOW_PRIORITY, any style covers NONE, and LOW_PRIORITY does not cover
	 * ALL.
	 */
	public boolean subsumes(RepositoryRateLimitingStyle other) {
		return this == ALL || other == NONE || this == other;
	}
}
