/*
 * Looks up a single artifact by its formatted ID and reports it to the visitor. The ID goes to
 * ProCloudServerRetrieveResource, and the fetched resource is handed to the inherited accept
 * together with the searched type. A not-found result is logged at debug level and ends the search
 * without any visit.
 */
package com.selvovo.connector.sparxsystems.procloudserver.search;

import com.selvovo.artifacts.SearchDefinition;
import com.selvovo.artifacts.exceptions.ArtifactNotFoundException;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.sparxsystems.procloudserver.crud.ProCloudServerRetrieveResource;
import com.selvovo.connector.sparxsystems.procloudserver.model.ProCloudServerResource;

import javax.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ProCloudServerFormattedIdSearchArtifactOperation extends ProCloudServerSearchArtifactOperation {

    private static final Logger LOGGER = LoggerFactory.getLogger(ProCloudServerFormattedIdSearchArtifactOperation.class);

    @Inject
    private RestClient restClient;

    @Override
    protected void performSearch(SearchDefinition searchDefinition, SearchResultVisitor visitor) {
        // The formatted ID is used directly as the GUID of the resource to fetch.
        String guid = searchDefinition.getAttributeChecked(ArtifactFields.FORMATTED_ID);
        // Only ArtifactNotFoundException is caught, so any other failure from the retrieval or
        // from accept reaches the caller.
        try {
            retrieveAndAcceptItem(guid, visitor, searchDefinition.getAttributeChecked(ArtifactFields.TYPE));
        } catch (ArtifactNotFoundException e) {
            // A missing artifact counts as an empty result rather than an error, so the visitor is
            // never called.
            LOGGER.debug("No artifact found with formatted id: " + guid, e);
        }

    }

    private void retrieveAndAcceptItem(String guid, SearchResultVisitor visitor, ValueWithLabel type) {
        // A new retriever is built on each call and shares the injected REST client.
        ProCloudServerResource resource = new ProCloudServerRetrieveResource(restClient).retrieveResource(guid);
        accept(resource, visitor, type);
    }

}
