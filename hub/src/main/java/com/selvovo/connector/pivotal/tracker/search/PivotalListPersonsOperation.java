/*
 * Lists Pivotal Tracker users as people. A PivotalPersonRetriever fetches them over the injected
 * REST client, each one is converted to a Person, and duplicates are removed.
 */
package com.selvovo.connector.pivotal.tracker.search;

import com.selvovo.artifacts.PersonSearchScope;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.schema.PersonFields;
import com.selvovo.artifacts.spi.person.ListPersonsOperation;
import com.selvovo.artifacts.types.Person;
import com.selvovo.artifacts.types.PersonBuilder;
import com.selvovo.connector.pivotal.tracker.crud.PivotalPersonRetriever;
import com.selvovo.connector.pivotal.tracker.model.PivotalPerson;
import com.selvovo.connector.pivotal.tracker.schema.PivotalPersonSchema;

import java.util.List;
import java.util.stream.Collectors;

import javax.inject.Inject;

public class PivotalListPersonsOperation extends ListPersonsOperation {

    @Inject
    private RestClient client;

    @Override
    protected List<Person> listPersons(PersonSearchScope personSearchScope) {
        // A new retriever is created on every call.
        PivotalPersonRetriever pivotalPersonRetriever = new PivotalPersonRetriever();

        List<PivotalPerson> pivotalUsers = pivotalPersonRetriever.listPivotalUsers(client);
        // distinct keeps the first of any Persons that are equal and otherwise preserves the
        // retriever's order.
        return pivotalUsers.stream().map(p -> convertToPerson(p)).distinct().collect(Collectors.toList());
    }

    private Person convertToPerson(PivotalPerson person) {

        final PersonBuilder builder = newPersonBuilder();

        builder.setAttribute(PivotalPersonSchema.ID, person.getId());
        builder.setAttribute(PivotalPersonSchema.NAME, person.getName());
        builder.setAttribute(PivotalPersonSchema.EMAIL, person.getEmail());
        builder.setAttribute(PivotalPersonSchema.USERNAME, person.getUsername());
        builder.setAttribute(PivotalPersonSchema.INITIALS, person.getInitials());

        // The display name repeats the user's name, alongside the Pivotal-specific attributes set
        // above.
        builder.setAttribute(PersonFields.DISPLAY_NAME, person.getName());

        return builder.create();
    }

}
