package com.selvovo.artifacts;

import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.types.RepositoryMetadata;
import com.selvovo.artifacts.validation.ValidationStatus;

/**
 * Operations on a configured repository as a whole.
 */
public abstract class RepositoryService {

	public abstract ArtifactRepository getRepository();

	/**
	 * The connector this service's repository belongs to.
	 */
	public abstract ArtifactConnector getConnector();

	/**
	 * Checks that the repository can be reached with its settings; problems are reported in the status.
	 */
	public abstract ValidationStatus validate();

	public abstract RepositoryMetadata retrieveRepositoryMetadata();

	/**
	 * Forgets everything cached for the repository: session state, repository state and options.
	 */
	public abstract void invalidateCache();

	/**
	 * Forgets the cached options of the given field.
	 */
	public abstract void invalidateCache(Field<?> field);

	/**
	 * Forgets the authentication state, so the next call authenticates again.
	 */
	public abstract void invalidateSessionState();
}
