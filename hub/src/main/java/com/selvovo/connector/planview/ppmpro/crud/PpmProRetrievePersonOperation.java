/*
 * Loads one person by ID with two select calls: one on entity type "11" for every person-schema
 * field except username, then one on entity type "23" for the username alone. A connector error
 * whose message marks the ID as invalid becomes PersonNotFoundException, and any other error is
 * rethrown. Values are converted into a PersonBuilder, and the username is empty when the second
 * call raises PersonNotFoundException.
 */
package com.selvovo.connector.planview.ppmpro.crud;

import com.google.common.collect.ImmutableList;
import com.selvovo.artifacts.ArtifactService;
import com.selvovo.artifacts.exceptions.ConnectorException;
import com.selvovo.artifacts.exceptions.PersonNotFoundException;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.FieldPredicates;
import com.selvovo.artifacts.schema.PersonFields;
import com.selvovo.artifacts.soap.SoapClient;
import com.selvovo.artifacts.spi.conversion.Conversions;
import com.selvovo.artifacts.spi.conversion.ToEntityValueConversion;
import com.selvovo.artifacts.spi.person.RetrievePersonOperation;
import com.selvovo.artifacts.types.Person;
import com.selvovo.artifacts.types.PersonBuilder;
import com.selvovo.artifacts.types.PersonHandle;
import com.selvovo.connector.planview.ppmpro.model.PpmProEntityObject;
import com.selvovo.connector.planview.ppmpro.model.PpmProSelectEntityRequest;
import com.selvovo.connector.planview.ppmpro.model.PpmProSelectEntityResponse;
import com.selvovo.connector.planview.ppmpro.schema.PpmProPersonSchema;

import java.util.List;
import java.util.stream.Collectors;

import javax.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PpmProRetrievePersonOperation extends RetrievePersonOperation {
    private static final Logger LOGGER = LoggerFactory.getLogger(PpmProRetrievePersonOperation.class);

    @Inject
    private Conversions conversions;

    @Inject
    private ArtifactService artifactService;

    @Inject
    private SoapClient soapClient;

    @Override
    protected Person retrievePerson(PersonHandle personHandle) throws PersonNotFoundException {
        String id = personHandle.getAttributeChecked(PersonFields.ID);
        // Username is excluded here because getUsername reads it through a separate call.
        List<Field<?>> resourceFields = artifactService.getPersonSchema().getFields().stream()
                .filter(FieldPredicates.not(FieldPredicates.fieldTemplate(PersonFields.USERNAME)))
                .collect(Collectors.toList());
        PpmProSelectEntityRequest request = createRequest(id, "11", resourceFields);
        PpmProEntityObject entityObject;
        try {
            entityObject = soapClient.doCall(PpmProSelectEntityResponse.class, request).getEntityObject();
        } catch (ConnectorException e) {
            String message = e.getMessage();
            // An unknown person ID is only recognizable by the error message
            if (message.contains("Invalid value") && message.contains("for element entityId")) {
                throw new PersonNotFoundException(message);
            }
            throw e;
        }

        PersonBuilder builder = newPersonBuilder();
        ToEntityValueConversion conversion = conversions.forEntity(builder);

        // Each remaining schema field is converted from the entity element with the same identity.
        resourceFields.forEach(field -> conversion.convert(entityObject.getElementValueById(field.getIdentity()))
                .applyTo(field));

        // Runs only after the first call succeeded, so an unknown ID has already raised
        // PersonNotFoundException.
        conversion.convert(getUsername(id)).applyTo(PersonFields.USERNAME);

        return builder.create();
    }

    /**
     * A PersonNotFoundException from the type "23" lookup is treated as the person not being a
     * user: it is logged at debug and an empty string is returned, which the caller applies as the
     * username.
     */
    private String getUsername(String id) {
        PpmProSelectEntityRequest request = createRequest(id, "23", ImmutableList.of(PpmProPersonSchema.USERNAME));
        try {
            PpmProEntityObject entityObject = soapClient.doCall(PpmProSelectEntityResponse.class, request)
                    .getEntityObject();
            return entityObject.getElementValueById(PpmProPersonSchema.USERNAME.getIdentity());
        } catch (PersonNotFoundException e) {
            LOGGER.debug("Person with ID {} is not a user", id);
            return "";
        }
    }

    /**
     * The request is built with the entity type first and the ID second, the reverse of this
     * method's parameter order.
     */
    private PpmProSelectEntityRequest createRequest(String id, String entityId, List<Field<?>> fieldsToRetrieve) {
        PpmProSelectEntityRequest selectEntityRequest = new PpmProSelectEntityRequest(entityId, id);
        fieldsToRetrieve.stream().forEach(field -> selectEntityRequest.addFieldsToRetrieve(field.getIdentity()));
        return selectEntityRequest;
    }

}
