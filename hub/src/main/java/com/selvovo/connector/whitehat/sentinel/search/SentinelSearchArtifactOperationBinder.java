package com.selvovo.connector.whitehat.sentinel.search;

import com.selvovo.artifacts.spi.artifact.SearchArtifactOperationBinder;
import com.selvovo.artifacts.spi.artifact.SearchArtifactOperationBinderOperation;

/**
 * Binds the definition and the operation of the collection search under the same search type.
 */
public class SentinelSearchArtifactOperationBinder extends SearchArtifactOperationBinderOperation {

	@Override
	protected void bind(SearchArtifactOperationBinder binder) {
		// Both bindings must name the same search type, the one listed by
		// SentinelListSearchTypesOperation.
		binder.bindSearchDefinition(SentinelDefineCollectionSearch.class,
				SentinelListSearchTypesOperation.COLLECTION_SEARCH);
		binder.bindSearch(SentinelCollectionSearchOperation.class, SentinelListSearchTypesOperation.COLLECTION_SEARCH);
	}
}
