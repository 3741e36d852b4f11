/*
 * Registers the search definitions and operations for this connector. One search type is bound to
 * the project search, and a second is bound to the formatted-id search with both a task operation
 * and a request operation.
 */
package com.selvovo.connector.hp.ppm.search;

import com.selvovo.artifacts.spi.artifact.SearchArtifactOperationBinder;
import com.selvovo.artifacts.spi.artifact.SearchArtifactOperationBinderOperation;
import com.selvovo.connector.hp.ppm.HpPpmConstants;

public class HpPpmSearchArtifactOperationBinderOperation extends SearchArtifactOperationBinderOperation {

    @Override
    protected void bind(SearchArtifactOperationBinder binder) {
        // Project search
        binder.bindSearchDefinition(HpPpmProjectTypeSearchDefinition.class, HpPpmConstants.SEARCH_TYPE_PROJECT);
        binder.bindSearch(HpPpmProjectSearchArtifactOperation.class, HpPpmConstants.SEARCH_TYPE_PROJECT);

        // Formatted ID searches
        binder.bindSearchDefinition(HpPpmFormattedIdSearchDefinition.class, HpPpmConstants.SEARCH_TYPE_FORMATTED_ID);
        // Both operations share the same search type, and their ConditionalOperation annotations
        // decide which one runs for a given artifact type.
        binder.bindSearch(HpPpmTaskFormattedIdSearchArtifactOperation.class, HpPpmConstants.SEARCH_TYPE_FORMATTED_ID);
        binder.bindSearch(HpPpmRequestFormattedIdSearchArtifactOperation.class, HpPpmConstants.SEARCH_TYPE_FORMATTED_ID);
    }

}
