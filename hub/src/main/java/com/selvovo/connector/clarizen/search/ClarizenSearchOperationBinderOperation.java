/*
 * Registers Clarizen's search support: the collection and formatted-id search definitions and
 * operations, each under its matching type from ClarizenSearchTypesOperation, plus the
 * query-language definition and operation.
 */
package com.selvovo.connector.clarizen.search;

import com.selvovo.artifacts.spi.artifact.SearchArtifactOperationBinder;
import com.selvovo.artifacts.spi.artifact.SearchArtifactOperationBinderOperation;

public class ClarizenSearchOperationBinderOperation extends SearchArtifactOperationBinderOperation {

	@Override
	protected void bind(SearchArtifactOperationBinder binder) {
		binder.bindSearchDefinition(ClarizenCollectionSearchDefinition.class, ClarizenSearchTypesOperation.COLLECTION);
		binder.bindSearch(ClarizenCollectionSearchOperation.class, ClarizenSearchTypesOperation.COLLECTION);
		binder.bindSearchDefinition(ClarizenFormattedIdSearchDefinition.class,
				ClarizenSearchTypesOperation.FORMATTED_ID);
		binder.bindSearch(ClarizenFormattedIdSearchOperation.class, ClarizenSearchTypesOperation.FORMATTED_ID);
		// The query-language pair is bound without a search type.
		binder.bindQueryLanguageSearchDefinition(ClarizenQueryLanguageSearchDefinition.class);
		binder.bindArtifactQueryLanguageSearch(ClarizenQueryLanguageSearchOperation.class);
	}
}
