/*
 * Wires each of the three search types to the class that defines its search definition form and to
 * the search operations that run it. The all type gets three search operations, one guarded by a
 * condition for each artifact type, while view and formatted ID each get one unconditional
 * operation.
 */
package com.selvovo.connector.zendesk.search;

import com.selvovo.artifacts.SearchType;
import com.selvovo.artifacts.spi.artifact.SearchArtifactOperationBinder;
import com.selvovo.artifacts.spi.artifact.SearchArtifactOperationBinderOperation;

public class ZendeskSearchArtifactBinder extends SearchArtifactOperationBinderOperation {

    @Override
    protected void bind(SearchArtifactOperationBinder binder) {

        bindSearchTypeAll(ZendeskListArtifactSearchTypesOperation.SEARCH_TYPE_ALL, binder);
        bindSearchTypeView(ZendeskListArtifactSearchTypesOperation.SEARCH_TYPE_VIEW, binder);
        bindSearchFormattedId(ZendeskListArtifactSearchTypesOperation.SEARCH_FORMATTED_ID, binder);
    }

    /**
     * Binds three operations to one search type.
     */
    private void bindSearchTypeAll(SearchType searchType, SearchArtifactOperationBinder binder) {
        binder.bindSearchDefinition(ZendeskDefineAllSearchDefinitionOperation.class, searchType);
        // Use the conditional processors, one per artifact type
        binder.bindSearch(ZendeskSearchAllTicketsArtifactOperation.class, searchType);
        // Guarded by ZendeskIsOrganizationArtifact.
        binder.bindSearch(ZendeskSearchAllOrganizationArtifactOperation.class, searchType);
        // Guarded by ZendeskIsUserArtifact.
        binder.bindSearch(ZendeskSearchAllUserArtifactOperation.class, searchType);
    }

    private void bindSearchTypeView(SearchType searchType, SearchArtifactOperationBinder binder) {
        // This definition supplies the VIEW field that the ticket view search reads to build its
        // path.
        binder.bindSearchDefinition(ZendeskDefineViewSearchDefinitionOperation.class, searchType);
        binder.bindSearch(ZendeskSearchTicketViewArtifactOperation.class, searchType);
    }

    private void bindSearchFormattedId(SearchType searchType, SearchArtifactOperationBinder binder) {
        // The artifact type is taken from the search definition.
        binder.bindSearchDefinition(ZendeskDefineFormattedIdSearchDefinition.class, searchType);
        // Works for any artifact type, because the handle it builds takes its type from the search
        // definition.
        binder.bindSearch(ZendeskFormattedIdSearchArtifactOperation.class, searchType);
    }

}
