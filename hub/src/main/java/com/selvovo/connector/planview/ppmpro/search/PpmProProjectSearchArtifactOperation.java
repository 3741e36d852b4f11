/*
 * Searches one project for artifacts of the chosen type by building a find-entity SOAP request and
 * passing each returned entity to the search visitor. performSearch fills the request with the
 * project filter, asks for the last-updated and title fields, and sorts on the last-updated field.
 * It then hands the request to retrieveArtifactByProject, which makes the SOAP call and visits the
 * results in the reverse of the order the service returned them.
 */
package com.selvovo.connector.planview.ppmpro.search;

import com.google.common.collect.Lists;
import com.google.inject.Inject;
import com.selvovo.artifacts.SearchDefinition;
import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.soap.SoapClient;
import com.selvovo.artifacts.spi.artifact.SearchArtifactOperation;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.planview.ppmpro.model.PpmProEntityObject;
import com.selvovo.connector.planview.ppmpro.model.PpmProFindEntityRequest;
import com.selvovo.connector.planview.ppmpro.model.PpmProFindEntityResponse;

import java.util.ArrayList;
import java.util.List;

public class PpmProProjectSearchArtifactOperation extends PpmProAbstractSearchArtifactOperation {

    @Inject
    private SoapClient soapClient;

    @Override
    protected void performSearch(SearchDefinition searchDefinition, SearchArtifactOperation.SearchResultVisitor visitor) {
        // The type attribute must be present in the definition; its id selects the entity type
        // that the request searches.
        ValueWithLabel type = searchDefinition.getAttributeChecked(ArtifactFields.TYPE);

        PpmProFindEntityRequest payload = new PpmProFindEntityRequest(type.getId());

        String projectId = searchDefinition.getAttributeChecked(ArtifactFields.PROJECT).getId();

        final String lastUpdatedId = getLastUpdatedField(service, type).getIdentity();

        // The project id is sent as a value pair, so only entities matching that project are
        // returned.
        payload.addValuePair("528", projectId);
        payload.addFieldRequest(lastUpdatedId);
        payload.addFieldRequest(getTitleField(service, type).getIdentity());
        payload.addSortMethodID(lastUpdatedId);

        retrieveArtifactByProject(searchDefinition, visitor, payload);

    }

    private void retrieveArtifactByProject(SearchDefinition searchDefinition,
            SearchArtifactOperation.SearchResultVisitor visitor, PpmProFindEntityRequest payload) {
        // The response list is copied into a new list before Lists.reverse wraps it in a reversed
        // view.
        List<PpmProEntityObject> results = new ArrayList<>(soapClient.doCall(PpmProFindEntityResponse.class, payload)
                .getEntityObject());

        // Return in reverse order (most recently modified first)
        for (PpmProEntityObject result : Lists.reverse(results)) {
            // The type is read again from the definition for each result, so every accepted entity
            // carries the same type.
            accept(result, visitor, searchDefinition.getAttributeChecked(ArtifactFields.TYPE));
        }
    }

}
