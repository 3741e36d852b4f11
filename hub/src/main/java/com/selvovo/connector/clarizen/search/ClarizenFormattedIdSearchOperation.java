package com.selvovo.connector.clarizen.search;

import com.selvovo.artifacts.SearchDefinition;
import com.selvovo.connector.clarizen.model.query.ClarizenQueryRequest;
import com.selvovo.connector.clarizen.model.query.ClarizenQueryRequestBuilder;
import com.selvovo.connector.clarizen.schema.ClarizenFields;

/**
 * Looks up artifacts by formatted ID within one entity type.
 */
public class ClarizenFormattedIdSearchOperation extends ClarizenSearchArtifactOperation {

    @Override
    protected ClarizenQueryRequest createQuery(SearchDefinition searchDefinition) {
        // getAttributeChecked fetches the formatted ID value. Sorting by last modification puts
        // the most recently changed entity first if several match.
        return new ClarizenQueryRequestBuilder().selectFields(getPartialArtifactFields(searchDefinition))
                // Search over type *and* id to make sure we catch the right ID
                .forEntityType(searchDefinition)
                // search for the formatted id
                .whereEquals(ClarizenFormattedIdSearchDefinition.FORMATTED_ID,
                        searchDefinition.getAttributeChecked(ClarizenFormattedIdSearchDefinition.FORMATTED_ID))
                // Most recently modified first.
                .orderByDescending(ClarizenFields.LAST_MODIFIED).create();
    }
}
