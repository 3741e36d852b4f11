package com.selvovo.artifacts.spi.artifact;

import com.selvovo.artifacts.PartialArtifactVisitor;
import com.selvovo.artifacts.SearchDefinition;

/**
 * Runs one search type: finds the artifacts matching a search definition and hands each hit, as a
 * {@link PartialArtifactBuilder} from {@link #partialArtifactBuilder}, to the visitor.
 */
public abstract class SearchArtifactOperation extends ArtifactOperationSupport {

	/**
	 * Receives the hits of a search, one at a time.
	 */
	public interface SearchResultVisitor {

		void accept(PartialArtifactBuilder result);
	}

	/**
	 * A stop is thrown out of the visitor's accept. An implementation must let RuntimeExceptions
	 * from it pass through, or the search keeps running.
	 */
	protected abstract void performSearch(SearchDefinition searchDefinition, SearchResultVisitor visitor);

	/**
	 * Called by the runtime: hands each hit to the visitor as a partial artifact, and stops the search when the
	 * visitor answers false.
	 */
	public void execute(SearchDefinition searchDefinition, PartialArtifactVisitor visitor) {
		try {
			performSearch(searchDefinition, result -> {
				if (!visitor.accept(result.create())) {
					// Throwing is the only way to leave performSearch early. It is caught below,
					// so the caller sees a normal return.
					throw new SearchStoppedException();
				}
			});
		} catch (SearchStoppedException e) {
			// the visitor has all it wants
		}
	}
}
