/*
 * Registers the four PPM Pro search types with the framework binder. For each search type constant
 * from PpmProListSearchTypesOperation, it binds a search-definition operation and the search
 * operation that runs it. Both bindings for a type use the same constant, which is what pairs a
 * definition with its search.
 */
package com.selvovo.connector.planview.ppmpro.search;

import com.selvovo.artifacts.spi.artifact.SearchArtifactOperationBinder;
import com.selvovo.artifacts.spi.artifact.SearchArtifactOperationBinderOperation;

public class PpmProSearchArtifactOperationBinderOperation extends SearchArtifactOperationBinderOperation {

    @Override
    protected void bind(SearchArtifactOperationBinder binder) {

        binder.bindSearchDefinition(PpmProDefineCollectionSearchOperation.class,
                PpmProListSearchTypesOperation.SEARCH_TYPE_COLLECTION);
        binder.bindSearch(PpmProCollectionSearchArtifactOperation.class,
                PpmProListSearchTypesOperation.SEARCH_TYPE_COLLECTION);

        binder.bindSearchDefinition(PpmProDefineFormattedIdSearchOperation.class,
                PpmProListSearchTypesOperation.SEARCH_TYPE_FORMATTED_ID);
        binder.bindSearch(PpmProFormattedIdSearchArtifactOperation.class,
                PpmProListSearchTypesOperation.SEARCH_TYPE_FORMATTED_ID);

        binder.bindSearchDefinition(PpmProDefineFilterSearchOperation.class,
                PpmProListSearchTypesOperation.SEARCH_TYPE_FILTER);
        binder.bindSearch(PpmProFilterSearchArtifactOperation.class, PpmProListSearchTypesOperation.SEARCH_TYPE_FILTER);

        // The project search is executed by PpmProProjectSearchArtifactOperation, which filters on
        // the project and sorts by last update.
        binder.bindSearchDefinition(PpmProDefineProjectSearchOperation.class,
                PpmProListSearchTypesOperation.SEARCH_TYPE_PROJECT);
        binder.bindSearch(PpmProProjectSearchArtifactOperation.class,
                PpmProListSearchTypesOperation.SEARCH_TYPE_PROJECT);

    }

}
