/*
 * Registers the ServiceDesk search operations with the artifact search framework. The three
 * standard searches (by filter, by type, by formatted id) each pair a distinct definition class
 * with the same execution class, ServiceDeskStandardSearchOperation. Query-language searches get
 * their own definition and operation.
 */
package com.selvovo.connector.servicenow.servicedesk.search;

import com.selvovo.artifacts.spi.artifact.SearchArtifactOperationBinder;
import com.selvovo.artifacts.spi.artifact.SearchArtifactOperationBinderOperation;

public class ServiceDeskSearchArtifactOperationBinderOperation extends SearchArtifactOperationBinderOperation {

    protected void bind(SearchArtifactOperationBinder binder) {
        // standard search-by-filter
        binder.bindSearchDefinition(ServiceDeskDefineFilterSearchOperation.class,
                ServiceDeskSearchTypes.SEARCH_TYPE_BY_FILTER);
        // The search type constant links this execution class to the definition bound just above;
        // the same execution class serves all three standard search types.
        binder.bindSearch(ServiceDeskStandardSearchOperation.class, ServiceDeskSearchTypes.SEARCH_TYPE_BY_FILTER);

        // standard search-by-type
        binder.bindSearchDefinition(ServiceDeskDefineTypeSearchOperation.class,
                ServiceDeskSearchTypes.SEARCH_TYPE_BY_TYPE);
        binder.bindSearch(ServiceDeskStandardSearchOperation.class, ServiceDeskSearchTypes.SEARCH_TYPE_BY_TYPE);

        // standard search-by-formattedId
        binder.bindSearchDefinition(ServiceDeskDefineFormattedIdSearchOperation.class,
                ServiceDeskSearchTypes.SEARCH_TYPE_BY_FORMATTED_ID);
        binder.bindSearch(ServiceDeskStandardSearchOperation.class, ServiceDeskSearchTypes.SEARCH_TYPE_BY_FORMATTED_ID);

        // query language searches
        binder.bindQueryLanguageSearchDefinition(ServiceDeskQueryLanguageSearchDefinition.class);
        // Query-language searches are bound without a search type constant.
        binder.bindArtifactQueryLanguageSearch(ServiceDeskQueryLanguageSearchOperation.class);
    }

}
