/*
 * Registers the Integrity search operations with the search framework's binder. The project search
 * and the formatted-ID search each pair a definition operation with a search operation under the
 * same search type constant. The query-language search gets its definition and its operation bound
 * separately.
 */
package com.selvovo.connector.ptc.integrity.search;

import com.selvovo.artifacts.spi.artifact.SearchArtifactOperationBinder;
import com.selvovo.artifacts.spi.artifact.SearchArtifactOperationBinderOperation;

public class IntegritySearchArtifactOperationBinderOperation extends SearchArtifactOperationBinderOperation {

    /**
     * Fixed-type searches are bound before the query-language search.
     */
    protected void bind(SearchArtifactOperationBinder binder) {
        bindSearchDefinitions(binder);
        bindQueryLanguage(binder);
    }

    private void bindSearchDefinitions(SearchArtifactOperationBinder binder) {
        // Each search type constant gets both its definition operation and the operation that runs
        // it.
        binder.bindSearchDefinition(IntegrityDefineProjectSearchOperation.class,
                IntegrityListSearchTypesOperation.SEARCH_TYPE_PROJECT);
        binder.bindSearch(IntegrityProjectSearchArtifactOperation.class,
                IntegrityListSearchTypesOperation.SEARCH_TYPE_PROJECT);

        binder.bindSearchDefinition(IntegrityDefineFormattedIdSearchOperation.class,
                IntegrityListSearchTypesOperation.SEARCH_TYPE_FORMATTED_ID);

        binder.bindSearch(IntegrityFormattedIdSearchArtifactOperation.class,
                IntegrityListSearchTypesOperation.SEARCH_TYPE_FORMATTED_ID);
    }

    private void bindQueryLanguage(SearchArtifactOperationBinder binder) {
        // Binds IntegrityQueryLanguageSearchOperation as the handler for query-language searches.
        binder.bindQueryLanguageSearchDefinition(IntegrityQueryLanguageSearchDefinition.class);
        binder.bindArtifactQueryLanguageSearch(IntegrityQueryLanguageSearchOperation.class);
    }
}
