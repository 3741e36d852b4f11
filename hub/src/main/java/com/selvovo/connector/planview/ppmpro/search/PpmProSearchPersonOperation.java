/*
 * Finds people by sending a find-entity SOAP request that filters on the given field and value.
 * Each matching entity id is turned into a person handle, and each handle is passed to the
 * visitor. One specific lookup-failure message from the service is treated as "no match", so the
 * method logs a warning and visits nothing. Every other ConnectorException propagates to the
 * caller.
 */
package com.selvovo.connector.planview.ppmpro.search;

import com.selvovo.artifacts.ArtifactService;
import com.selvovo.artifacts.PersonHandleVisitor;
import com.selvovo.artifacts.PersonSearchScope;
import com.selvovo.artifacts.exceptions.ConnectorException;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.PersonFields;
import com.selvovo.artifacts.soap.SoapClient;
import com.selvovo.artifacts.spi.person.SearchPersonOperation;
import com.selvovo.connector.planview.ppmpro.model.PpmProEntityObject;
import com.selvovo.connector.planview.ppmpro.model.PpmProFindEntityRequest;
import com.selvovo.connector.planview.ppmpro.model.PpmProFindEntityResponse;

import java.util.List;

import javax.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PpmProSearchPersonOperation extends SearchPersonOperation {
    @Inject
    private SoapClient soapClient;

    @Inject
    private ArtifactService artifactService;

    private static final Logger LOGGER = LoggerFactory.getLogger(PpmProSearchPersonOperation.class);

    @Override
    protected void performSearch(PersonSearchScope personSearchScope, Field<?> field, Object valueToSearchFor,
            PersonHandleVisitor visitor) {
        // The entity type depends only on whether the field's template is the username template;
        // every other field uses the second value.
        String entityId = PersonFields.USERNAME.equals(field.getFieldTemplate()) ? "23" : "11";

        PpmProFindEntityRequest payload = new PpmProFindEntityRequest(entityId);
        // The field's identity is the filter key, and the search value is sent as its toString
        // form.
        payload.addValuePair(field.getIdentity(), valueToSearchFor.toString());

        try {
            List<PpmProEntityObject> objects = soapClient.doCall(PpmProFindEntityResponse.class, payload)
                .getEntityObject();
            // Each entity id becomes the ID attribute of a newly built person handle. The handles
            // are visited in the order the response lists the entities.
            objects.stream()
                .map(object -> object.getEntityId())
                .map(id -> artifactService.newPersonHandleBuilder().setAttribute(PersonFields.ID, id))
                .map(builder -> builder.create())
                .forEach(handle -> visitor.accept(handle));
        } catch (ConnectorException e) {
            // The match is on a substring of the exception message. A message that is worded
            // differently is rethrown rather than treated as a missing person.
            if (e.getMessage().contains("Unable to find matching entities:Unable to add option to filter for ID: ")) {
                LOGGER.warn("Person with {} value of {} was not found", field.logIdentity(), valueToSearchFor);
            } else {
                throw e;
            }
        }
    }
}
