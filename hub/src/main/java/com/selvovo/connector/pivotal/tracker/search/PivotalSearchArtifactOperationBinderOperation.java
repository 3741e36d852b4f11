/*
 * Registers each Pivotal search type constant with the binder. Each type gets a definition
 * operation class and a search operation class under the same key.
 */
package com.selvovo.connector.pivotal.tracker.search;

import com.selvovo.artifacts.spi.artifact.SearchArtifactOperationBinder;
import com.selvovo.artifacts.spi.artifact.SearchArtifactOperationBinderOperation;
import com.selvovo.connector.pivotal.tracker.PivotalConstants;

public class PivotalSearchArtifactOperationBinderOperation extends SearchArtifactOperationBinderOperation {

	@Override
	protected void bind(SearchArtifactOperationBinder binder) {
		binder.bindSearchDefinition(PivotalDefineProjectSearchOperation.class,
				PivotalConstants.SEARCH_TYPE_PROJECT);
		binder.bindSearch(PivotalProjectSearchArtifactOperation.class, PivotalConstants.SEARCH_TYPE_PROJECT);
		
		// This definition class also declares the SINCE key that
		// PivotalRecentSearchArtifactOperation reads when it builds its modification filter.
		binder.bindSearchDefinition(PivotalDefineRecentlyModifiedSearchOperation.class, PivotalConstants.SEARCH_TYPE_RECENTLY_MODIFIED);
		binder.bindSearch(PivotalRecentSearchArtifactOperation.class, PivotalConstants.SEARCH_TYPE_RECENTLY_MODIFIED);

		binder.bindSearchDefinition(PivotalDefineFormattedIdSearchOperation.class,
				PivotalConstants.SEARCH_TYPE_FORMATTED_ID);
		binder.bindSearch(PivotalFormattedIdSearchOperation.class, PivotalConstants.SEARCH_TYPE_FORMATTED_ID);
	}
}
