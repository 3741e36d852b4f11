/*
 * Immutable flag telling whether a repository supports repository queries, fixed at construction.
 */
package com.selvovo.services.rest.model;

public class RestRepositoryCapabilities {
	private final boolean supportsRepositoryQueries;

	public RestRepositoryCapabilities(boolean supportsRepositoryQueries) {
		this.supportsRepositoryQueries = supportsRepositoryQueries;
	}

	public boolean supportsRepositoryQueries() {
		return supportsRepositoryQueries;
	}

}
