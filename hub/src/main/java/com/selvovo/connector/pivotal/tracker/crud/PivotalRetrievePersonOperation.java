/*
 * Resolves a person handle to a full Person. It reads the Pivotal ID from the handle, looks that
 * ID up through a PivotalPersonRetriever using the injected REST client, and copies the returned
 * fields onto a person builder. Both the lookup and the build declare PersonNotFoundException,
 * which passes through to the caller.
 */
package com.selvovo.connector.pivotal.tracker.crud;

import com.selvovo.artifacts.exceptions.PersonNotFoundException;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.schema.PersonFields;
import com.selvovo.artifacts.spi.person.RetrievePersonOperation;
import com.selvovo.artifacts.types.Person;
import com.selvovo.artifacts.types.PersonBuilder;
import com.selvovo.artifacts.types.PersonHandle;
import com.selvovo.connector.pivotal.tracker.model.PivotalPerson;
import com.selvovo.connector.pivotal.tracker.schema.PivotalPersonSchema;

import javax.inject.Inject;

public class PivotalRetrievePersonOperation extends RetrievePersonOperation {

    @Inject
    private RestClient client;

    @Override
    protected Person retrievePerson(PersonHandle personHandle) throws PersonNotFoundException {
        String id = personHandle.getAttributeChecked(PivotalPersonSchema.ID);

        // A fresh retriever is created on each call, and the search field and client are passed to
        // it explicitly.
        PivotalPersonRetriever pivotalPersonRetriever = new PivotalPersonRetriever();
        return buildPerson(pivotalPersonRetriever.retrievePivotalPerson(id, PivotalPersonSearchField.ID, client));
    }

    /**
     * Copies five values one-to-one. Initials use the Pivotal-specific schema key, while name, ID,
     * email and username use the shared PersonFields keys.
     */
    private Person buildPerson(PivotalPerson person) throws PersonNotFoundException {
        PersonBuilder builder = newPersonBuilder();
        builder.setAttribute(PersonFields.DISPLAY_NAME, person.getName());
        builder.setAttribute(PersonFields.ID, person.getId());
        builder.setAttribute(PersonFields.EMAIL, person.getEmail());
        builder.setAttribute(PivotalPersonSchema.INITIALS, person.getInitials());
        builder.setAttribute(PersonFields.USERNAME, person.getUsername());
        return builder.create();
    }
}
