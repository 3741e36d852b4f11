/*
 * Registers the ProCloudServer searches with the binder. Each search type gets two bindings under
 * the same type constant: one for the operation that defines the search and one for the operation
 * that runs it. The key must match in both bindings so that each definition pairs with its search.
 * Query-language search is bound without a key.
 */
package com.selvovo.connector.sparxsystems.procloudserver.search;

import com.selvovo.artifacts.spi.artifact.SearchArtifactOperationBinder;
import com.selvovo.artifacts.spi.artifact.SearchArtifactOperationBinderOperation;

public class ProCloudServerSearchArtifactOperationBinderOperation extends SearchArtifactOperationBinderOperation {

	@SuppressWarnings("unchecked")
	@Override
	protected void bind(SearchArtifactOperationBinder binder) {
		// Collection search: definition and execution share SEARCH_TYPE_COLLECTION.
		binder.bindSearchDefinition(ProCloudServerDefineCollectionSearchOperation.class,
				ProCloudServerListSearchTypesOperation.SEARCH_TYPE_COLLECTION);
		binder.bindSearch(ProCloudServerCollectionSearchArtifactOperation.class,
				ProCloudServerListSearchTypesOperation.SEARCH_TYPE_COLLECTION);

		binder.bindSearchDefinition(ProCloudServerDefineFormattedIdSearchOperation.class,
				ProCloudServerListSearchTypesOperation.SEARCH_TYPE_FORMATTED_ID);
		binder.bindSearch(ProCloudServerFormattedIdSearchArtifactOperation.class,
				ProCloudServerListSearchTypesOperation.SEARCH_TYPE_FORMATTED_ID);

		binder.bindQueryLanguageSearchDefinition(ProCloudServerDefineQueryLanguageSearchOperation.class);
		binder.bindArtifactQueryLanguageSearch(ProCloudServerQueryLanguageSearchOperation.class);

	}

}
