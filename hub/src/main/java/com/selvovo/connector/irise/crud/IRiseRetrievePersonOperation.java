/*
 * Looks up an iRise user by the ID attribute of a PersonHandle and maps the result into a Person.
 * It uses the platform-supplied PersonBuilder and the injected conversions.
 */
package com.selvovo.connector.irise.crud;

import com.selvovo.artifacts.exceptions.PersonNotFoundException;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.schema.PersonFields;
import com.selvovo.artifacts.spi.conversion.Conversions;
import com.selvovo.artifacts.spi.person.RetrievePersonOperation;
import com.selvovo.artifacts.types.Person;
import com.selvovo.artifacts.types.PersonBuilder;
import com.selvovo.artifacts.types.PersonHandle;
import com.selvovo.connector.irise.IRiseClient;
import com.selvovo.connector.irise.model.IRisePerson;

import javax.inject.Inject;

public class IRiseRetrievePersonOperation extends RetrievePersonOperation {
    @Inject
    private RestClient client;

    @Inject
    private Conversions conversions;

    @Override
    protected Person retrievePerson(PersonHandle personHandle) throws PersonNotFoundException {
        // The handle's ID attribute is passed to iRise as the user name.
        String userName = personHandle.getAttributeChecked(PersonFields.ID);
        PersonBuilder builder = newPersonBuilder();
        return buildPerson(new IRiseClient(client).getPerson(userName), builder);
    }

    private Person buildPerson(IRisePerson person, PersonBuilder builder) {
        // A new IRisePersonBuilder per call fills the platform builder, using the injected
        // conversions to turn iRise values into field values.
        return new IRisePersonBuilder().toPerson(builder, person, conversions);
    }
}
