package com.selvovo.artifacts;

import com.selvovo.artifacts.schema.Field;

/**
 * What a connector can do independent of a repository.
 */
public interface ArtifactConnectorCapabilities {

	boolean supportsSecureConnection();

	boolean supportsPersonSearch();

	boolean supportsPersonRetrieval();

	/**
	 * Answers per field; supportsPersonSearch tells whether searching exists.
	 */
	boolean isPersonFieldSupportedBySearch(Field<?> field);
}
