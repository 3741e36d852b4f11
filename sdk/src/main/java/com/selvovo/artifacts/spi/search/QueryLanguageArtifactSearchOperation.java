package com.selvovo.artifacts.spi.search;

import com.selvovo.artifacts.SearchDefinition;
import com.selvovo.artifacts.search.QueryLanguageSearchDefinition;
import com.selvovo.artifacts.spi.artifact.SearchArtifactOperation;

/**
 * Runs a query language search: finds the artifacts matching the query of the search definition and hands each
 * hit, as a partial artifact builder from {@link #partialArtifactBuilder}, to the visitor.
 */
public abstract class QueryLanguageArtifactSearchOperation extends SearchArtifactOperation {

	/**
	 * Subclasses implement this overload; the runtime calls the other one, which checks the
	 * definition type first.
	 */
	protected abstract void performSearch(QueryLanguageSearchDefinition searchDefinition,
			SearchArtifactOperation.SearchResultVisitor visitor);

	/**
	 * A query language search runs only on query language search definitions.
	 */
	@Override
	protected final void performSearch(SearchDefinition searchDefinition, SearchResultVisitor visitor) {
		// Any other definition type is rejected rather than searched, so subclasses only ever see
		// query language definitions.
		if (!(searchDefinition instanceof QueryLanguageSearchDefinition)) {
			throw new IllegalArgumentException("Not a query language search definition: " + searchDefinition);
		}
		performSearch((QueryLanguageSearchDefinition) searchDefinition, visitor);
	}
}
