/*
 * Looks up a single person in Integrity. The handle's ID is sent as the selection of a viewuser
 * command over SOAP, and the first returned work item is converted into a Person. An empty result
 * or a null conversion is reported as PersonNotFoundException.
 */
package com.selvovo.connector.ptc.integrity.search;

import com.selvovo.artifacts.ArtifactRepository;
import com.selvovo.artifacts.exceptions.PersonNotFoundException;
import com.selvovo.artifacts.soap.SoapClient;
import com.selvovo.artifacts.spi.conversion.Conversions;
import com.selvovo.artifacts.spi.person.RetrievePersonOperation;
import com.selvovo.artifacts.types.Person;
import com.selvovo.artifacts.types.PersonHandle;
import com.selvovo.connector.ptc.integrity.model.IntegrityCommandBuilder;
import com.selvovo.connector.ptc.integrity.model.IntegrityCommandRequest;
import com.selvovo.connector.ptc.integrity.model.IntegrityWorkItemsResponse;
import com.selvovo.connector.ptc.integrity.schema.IntegrityPersonHandleSchema;

import java.text.MessageFormat;

import javax.inject.Inject;

public class IntegrityRetrievePersonOperation extends RetrievePersonOperation {

    @Inject
    private SoapClient client;
    @Inject
    private ArtifactRepository repository;
    @Inject
    private Conversions conversions;

    @Override
    protected Person retrievePerson(PersonHandle personHandle) throws PersonNotFoundException {
        // The checked getter requires the handle to carry an Integrity ID.
        String personId = personHandle.getAttributeChecked(IntegrityPersonHandleSchema.ID);
        IntegrityCommandRequest request = IntegrityCommandBuilder
                .newIntegrityCommandBuilder(repository, "viewuser")
                .withSelection(personId).create();
        // Generic command endpoint, which differs from the path the query search calls.
        IntegrityWorkItemsResponse response = client.doCall("/2009/Generic/",
                IntegrityWorkItemsResponse.class, request);
        if (response.getWorkItems().isEmpty()) {
            throw new PersonNotFoundException(
                    MessageFormat.format("Person with id {0} was not found", personId));
        }
        // Only the first work item is converted; any further items are ignored.
        Person person = new IntegrityPersonConversion(newPersonBuilder(), conversions)
                .toPerson(response.getWorkItems().get(0));
        // A null conversion result is treated the same as no match.
        if (person == null) {
            throw new PersonNotFoundException();
        }
        return person;
    }

}
