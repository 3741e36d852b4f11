/*
 * Registers, for each of the four search types, the definition class that supplies its input
 * fields and the operation class that runs it. Both calls use the same SearchType constant, so the
 * definition and the search stay paired; a new search type needs both calls here and an entry in
 * the type list.
 */
package com.selvovo.connector.serena.dimensionsrm.search;

import com.selvovo.artifacts.spi.artifact.SearchArtifactOperationBinder;
import com.selvovo.artifacts.spi.artifact.SearchArtifactOperationBinderOperation;

public class SdrmSearchArtifactOperationBinderOperation extends SearchArtifactOperationBinderOperation {

    @Override
    protected void bind(SearchArtifactOperationBinder binder) {
        // Collection search: the definition asks for the collection, the operation lists its
        // members.
        binder.bindSearchDefinition(SdrmCollectionSearchDefinition.class,
                SdrmListSearchTypesOperation.SEARCH_TYPE_BY_COLLECTION);
        binder.bindSearch(SdrmCollectionSearchArtifactOperation.class,
                SdrmListSearchTypesOperation.SEARCH_TYPE_BY_COLLECTION);

        // Class search: the class chosen in the definition becomes the class name in the request.
        binder.bindSearchDefinition(SdrmClassSearchDefinition.class, SdrmListSearchTypesOperation.SEARCH_TYPE_BY_CLASS);
        binder.bindSearch(SdrmClassSearchArtifactOperation.class, SdrmListSearchTypesOperation.SEARCH_TYPE_BY_CLASS);

        // Recently modified search: the definition adds the since field that the operation
        // converts to a timestamp.
        binder.bindSearchDefinition(SdrmRecentSearchDefinition.class, SdrmListSearchTypesOperation.RECENT);
        binder.bindSearch(SdrmRecentSearchArtifactOperation.class, SdrmListSearchTypesOperation.RECENT);

        // Formatted ID search: the definition adds the ID field read by the operation.
        binder.bindSearchDefinition(SdrmFormattedIdSearchDefinition.class,
                SdrmListSearchTypesOperation.SEARCH_TYPE_FORMATTED_ID);
        binder.bindSearch(SdrmFormattedIdSearchArtifactOperation.class,
                SdrmListSearchTypesOperation.SEARCH_TYPE_FORMATTED_ID);
    }

}
