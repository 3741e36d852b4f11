/*
 * Holds the base paths of the internal REST controllers; each controller's endpoint paths are
 * relative to one of these.
 */
package com.selvovo.internal.services.rest.internalapi;

/**
 * All Internal API path constants.
 */
public class InternalApiPaths {
	static final String MIGRATION = "/api/v1/migration";
	static final String INTEGRATION_STATUS = "/api/v1/integration-status";
	static final String QUERY_LANGUAGE_SUPPORT = "/api/v1/query-language-support";
	static final String ARTIFACT_ASSOCIATIONS = "/api/v1/artifact-associations";

	/**
	 * Private, so the class is never instantiated and only carries constants.
	 */
	private InternalApiPaths() {

	}
}
