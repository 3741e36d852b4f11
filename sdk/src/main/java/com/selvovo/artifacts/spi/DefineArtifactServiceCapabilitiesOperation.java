package com.selvovo.artifacts.spi;

import com.selvovo.artifacts.ArtifactSchemaScope;
import com.selvovo.artifacts.SearchType;

/**
 * Declares what the artifact service supports for a schema scope, beyond which operations are bound: a call is
 * supported when an operation is bound for it and the matching method here says so (true unless overridden).
 */
public abstract class DefineArtifactServiceCapabilitiesOperation {

	/**
	 * Whether search results come ordered by modification time; false by default.
	 */
	protected boolean supportsSearchResultsInModificationOrder(ArtifactSchemaScope scope, SearchType searchType) {
		// Unlike the other methods here, this defaults to false, so modification order must be
		// declared explicitly.
		return false;
	}

	/**
	 * Declares the fields whose changes cannot be detected; none by default.
	 */
	protected void collectChangeDetectionSupport(ArtifactSchemaScope scope, ChangeDetectionSupport support) {
	}

	/**
	 * Returning true means a bound operation counts as supported until a subclass overrides the
	 * method.
	 */
	protected boolean supportsStaleArtifactDetection(ArtifactSchemaScope scope) {
		return true;
	}

	protected boolean supportsSubSecondRevisionResolution(ArtifactSchemaScope scope) {
		return true;
	}

	/**
	 * Though protected, these methods are callable by the runtime classes of this package.
	 */
	protected boolean supportsArtifactSchema(ArtifactSchemaScope scope) {
		return true;
	}

	protected boolean supportsCreateArtifact(ArtifactSchemaScope scope) {
		return true;
	}

	protected boolean supportsUpdateArtifact(ArtifactSchemaScope scope) {
		return true;
	}

	protected boolean supportsDeleteArtifact(ArtifactSchemaScope scope) {
		return true;
	}

	protected boolean supportsCreateAttachment(ArtifactSchemaScope scope) {
		return true;
	}

	protected boolean supportsDeleteAttachment(ArtifactSchemaScope scope) {
		return true;
	}

	protected boolean supportsCreateTestSteps(ArtifactSchemaScope scope) {
		return true;
	}

	protected boolean supportsTransitions(ArtifactSchemaScope scope) {
		return true;
	}

	protected boolean supportsArtifactWorkflowRetrieval(ArtifactSchemaScope scope) {
		return true;
	}

	protected boolean supportsQueryLanguageSearch(ArtifactSchemaScope scope) {
		return true;
	}
}
