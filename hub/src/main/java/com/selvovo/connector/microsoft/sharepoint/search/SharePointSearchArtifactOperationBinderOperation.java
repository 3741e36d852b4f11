/*
 * Registers the three search types, pairing each with the class that defines its inputs and the
 * class that runs it. Query search and formatted-id search use their like-named classes.
 */
package com.selvovo.connector.microsoft.sharepoint.search;

import com.selvovo.artifacts.spi.artifact.SearchArtifactOperationBinder;
import com.selvovo.artifacts.spi.artifact.SearchArtifactOperationBinderOperation;

public class SharePointSearchArtifactOperationBinderOperation extends SearchArtifactOperationBinderOperation {

	@Override
	protected void bind(SearchArtifactOperationBinder binder) {
		binder.bindSearchDefinition(SharePointDefineListSearchOperation.class,
				SharePointListSearchTypesOperation.SEARCH_TYPE_LIST);
		// The list type is served by the collection search, which filters by content type and,
		// when the filtered request exceeds the API limit, filters items locally instead.
		binder.bindSearch(SharePointCollectionSearchOperation.class, SharePointListSearchTypesOperation.SEARCH_TYPE_LIST);

		binder.bindSearchDefinition(SharePointDefineQuerySearchOperation.class,
				SharePointListSearchTypesOperation.SEARCH_TYPE_QUERY);
		binder.bindSearch(SharePointQuerySearchOperation.class, SharePointListSearchTypesOperation.SEARCH_TYPE_QUERY);

		binder.bindSearchDefinition(SharePointDefineFormattedIdSearchOperation.class,
				SharePointListSearchTypesOperation.SEARCH_TYPE_FORMATTED_ID);
		binder.bindSearch(SharePointFormattedIdSearchOperation.class,
				SharePointListSearchTypesOperation.SEARCH_TYPE_FORMATTED_ID);
	}

}
