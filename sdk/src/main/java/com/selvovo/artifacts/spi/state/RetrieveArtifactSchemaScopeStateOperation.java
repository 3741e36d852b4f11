package com.selvovo.artifacts.spi.state;

import com.selvovo.artifacts.ArtifactSchemaScope;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Reads what operations need to know about one artifact schema scope and stores it with
 * {@link #storeValue(ArtifactSchemaScopeStateKey, Object)}.
 */
public abstract class RetrieveArtifactSchemaScopeStateOperation {

	/**
	 * Reused across calls; it keeps insertion order until the state copies it.
	 */
	private final Map<ArtifactSchemaScopeStateKey<?>, Object> values = new LinkedHashMap<>();

	protected abstract void retrieveArtifactSchemaScopeState(ArtifactSchemaScope scope);

	protected <T> void storeValue(ArtifactSchemaScopeStateKey<T> key, T value) {
		values.put(key, value);
	}

	/**
	 * Called by the runtime.
	 */
	public ArtifactSchemaScopeState execute(ArtifactSchemaScope scope) {
		// Clearing first keeps values of an earlier scope out of this one; states already returned
		// hold their own copies.
		values.clear();
		retrieveArtifactSchemaScopeState(scope);
		// A null stored value makes this copy throw.
		return new ArtifactSchemaScopeState(values);
	}
}
