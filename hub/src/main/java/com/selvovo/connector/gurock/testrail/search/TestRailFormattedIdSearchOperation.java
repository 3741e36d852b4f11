/*
 * Formatted-ID search: fetches one item, converts it with the definition's type and gives it to
 * the visitor. If the item is not found, nothing is reported.
 */
package com.selvovo.connector.gurock.testrail.search;

import com.google.inject.Inject;
import com.selvovo.artifacts.SearchDefinition;
import com.selvovo.artifacts.exceptions.ArtifactNotFoundException;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.connector.gurock.testrail.model.TestRailItem;

public class TestRailFormattedIdSearchOperation extends TestRailAbstractSearchOperation {

    @Inject
    private RestClient restClient;

    protected void performSearch(SearchDefinition searchDefinition, SearchResultVisitor visitor) {
        try {
            // No arguments are passed here, so the {#$type} and {#id} placeholders are resolved by
            // the rest client.
            TestRailItem retrievedItem = restClient.doGet("get_{#$type}/{#id}", TestRailItem.class);
            visitor.accept(convertItemToPartialArtifactBuilder(retrievedItem,
                    searchDefinition.getAttributeChecked(ArtifactFields.TYPE)));
        } catch (ArtifactNotFoundException e) {
            // noop
        }
    }
}
