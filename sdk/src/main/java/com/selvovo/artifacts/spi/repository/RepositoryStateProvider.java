package com.selvovo.artifacts.spi.repository;

/**
 * Gives operations the state of their repository, retrieving it on first use.
 */
public interface RepositoryStateProvider {

	/**
	 * The state as last retrieved, retrieved first when not yet available.
	 */
	RepositoryState get();
}
