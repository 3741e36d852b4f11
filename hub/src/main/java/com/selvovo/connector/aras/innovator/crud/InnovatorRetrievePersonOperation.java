/*
 * Retrieves a person by reading one Innovator user through a templated path and converting the
 * response into a Person. InnovatorToEntityConverter writes the fields into a fresh PersonBuilder,
 * whose create call then yields the result.
 */
package com.selvovo.connector.aras.innovator.crud;

import com.selvovo.artifacts.exceptions.PersonNotFoundException;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.spi.conversion.Conversions;
import com.selvovo.artifacts.spi.person.RetrievePersonOperation;
import com.selvovo.artifacts.types.Person;
import com.selvovo.artifacts.types.PersonBuilder;
import com.selvovo.artifacts.types.PersonHandle;
import com.selvovo.connector.aras.innovator.convert.InnovatorToEntityConverter;
import com.selvovo.connector.aras.innovator.model.InnovatorItem;

import javax.inject.Inject;

public class InnovatorRetrievePersonOperation extends RetrievePersonOperation {

    @Inject
    private RestClient client;

    @Inject
    private Conversions conversions;

    @Override
    protected Person retrievePerson(PersonHandle personHandle) throws PersonNotFoundException {
        // The path names the person only through the {#person-id} placeholder; personHandle itself
        // is not read in this method.
        InnovatorItem person = client.doGet("/user('{#person-id}')", InnovatorItem.class);

        PersonBuilder personBuilder = newPersonBuilder();
        new InnovatorToEntityConverter(conversions.forEntity(personBuilder), person, personBuilder).convert();

        return personBuilder.create();
    }
}
