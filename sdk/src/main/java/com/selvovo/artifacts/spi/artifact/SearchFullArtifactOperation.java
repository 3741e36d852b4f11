package com.selvovo.artifacts.spi.artifact;

import com.selvovo.artifacts.Artifact;
import com.selvovo.artifacts.PartialArtifactVisitor;
import com.selvovo.artifacts.SearchDefinition;

/**
 * Runs a search type whose hits come back as whole artifacts, for repositories whose search answers all fields.
 */
public abstract class SearchFullArtifactOperation extends ArtifactOperationSupport {

	/**
	 * Receives the hits of a search, one at a time.
	 */
	public interface FullArtifactSearchResultVisitor {

		void accept(Artifact artifact);
	}

	/**
	 * An implementation must let RuntimeExceptions thrown from accept pass through, or a stop the
	 * visitor asked for is lost.
	 */
	protected abstract void performSearch(SearchDefinition searchDefinition, FullArtifactSearchResultVisitor visitor);

	/**
	 * Called by the runtime: hands each hit (an artifact is a partial artifact) to the visitor, and stops the search
	 * when the visitor answers false.
	 */
	public void execute(SearchDefinition searchDefinition, PartialArtifactVisitor visitor) {
		try {
			performSearch(searchDefinition, artifact -> {
				if (!visitor.accept(artifact)) {
					// Unwinds performSearch. It is caught below, so the caller sees a normal
					// return.
					throw new SearchStoppedException();
				}
			});
		} catch (SearchStoppedException e) {
			// the visitor has all it wants
		}
	}
}
