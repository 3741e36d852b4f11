/*
 * Builds the Clarizen query for a collection search. It selects the partial artifact fields for
 * the definition and limits them to its entity type, with no other filter.
 */
package com.selvovo.connector.clarizen.search;

import com.selvovo.artifacts.SearchDefinition;
import com.selvovo.connector.clarizen.model.query.ClarizenQueryRequest;
import com.selvovo.connector.clarizen.model.query.ClarizenQueryRequestBuilder;
import com.selvovo.connector.clarizen.schema.ClarizenFields;

/**
 * Search for all artifacts of an entity type.
 */
public class ClarizenCollectionSearchOperation extends ClarizenSearchArtifactOperation {
    /**
     * Sorting by LAST_MODIFIED uses the LastUpdatedBySystemOn identity, so order follows system
     * updates and not user-set dates.
     */
    @Override
    protected ClarizenQueryRequest createQuery(SearchDefinition searchDefinition) {
        return new ClarizenQueryRequestBuilder().selectFields(getPartialArtifactFields(searchDefinition))
                .forEntityType(searchDefinition)
                // Most recently modified first.
                .orderByDescending(ClarizenFields.LAST_MODIFIED).create();
    }
}
