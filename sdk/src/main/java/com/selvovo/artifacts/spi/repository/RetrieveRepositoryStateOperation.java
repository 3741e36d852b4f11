package com.selvovo.artifacts.spi.repository;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Reads what the operations of a repository need to know about it (versions, ids of well-known things) and stores it
 * with {@link #storeValue(RepositoryStateKey, Object)}. Runs after authentication, when the state is first needed
 * and again after the repository's cache is invalidated.
 */
public abstract class RetrieveRepositoryStateOperation {

	private final Map<RepositoryStateKey<?>, Object> values = new LinkedHashMap<>();

	protected abstract void retrieveRepositoryState();

	protected <T> void storeValue(RepositoryStateKey<T> key, T value) {
		values.put(key, value);
	}

	/**
	 * Called by the runtime.
	 */
	public RepositoryState execute() {
		// Cleared first so a rerun after cache invalidation drops values that are not stored
		// again.
		values.clear();
		retrieveRepositoryState();
		// A key stored twice keeps its last value; a stored null makes this copy throw.
		return new RepositoryState(values);
	}
}
