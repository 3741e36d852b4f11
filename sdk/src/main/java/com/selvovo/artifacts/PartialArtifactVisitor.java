package com.selvovo.artifacts;

/**
 * Receives the results of a search one at a time.
 */
public abstract class PartialArtifactVisitor {

	/**
	 * @return true to receive further results, false to stop the search
	 */
	public abstract boolean accept(PartialArtifact result);
}
