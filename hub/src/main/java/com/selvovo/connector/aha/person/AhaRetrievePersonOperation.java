/*
 * Loads one user over REST and turns it into a Person. retrievePerson fetches the user response,
 * unwraps the user and passes it to toPerson, which copies id, email and name into a builder
 * through the injected conversions.
 */
package com.selvovo.connector.aha.person;

import com.google.inject.Inject;
import com.selvovo.artifacts.exceptions.PersonNotFoundException;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.schema.PersonFields;
import com.selvovo.artifacts.spi.conversion.Conversions;
import com.selvovo.artifacts.spi.conversion.ToEntityValueConversion;
import com.selvovo.artifacts.spi.person.RetrievePersonOperation;
import com.selvovo.artifacts.types.Person;
import com.selvovo.artifacts.types.PersonBuilder;
import com.selvovo.artifacts.types.PersonHandle;
import com.selvovo.connector.aha.model.AhaUser;
import com.selvovo.connector.aha.model.AhaUserResponse;

public class AhaRetrievePersonOperation extends RetrievePersonOperation {
    @Inject
    private RestClient client;

    @Inject
    private Conversions conversions;

    @Override
    protected Person retrievePerson(PersonHandle handle) throws PersonNotFoundException {
    	AhaUserResponse response = client.doGet("users/{#id}", AhaUserResponse.class);
    	AhaUser user = response.getUser();
    	return toPerson(user);
    }
    
    /**
     * The email is applied twice, to EMAIL and to USERNAME, so a retrieved person's username
     * always equals its email; no other user attributes are copied.
     */
    private Person toPerson(AhaUser user) {
    	PersonBuilder personBuilder = newPersonBuilder();
    	// Conversions bound to this builder write each converted value into it.
    	ToEntityValueConversion conversion = conversions.forEntity(personBuilder);
    	conversion.convert(user.getId()).applyTo(PersonFields.ID);
    	conversion.convert(user.getEmail()).applyTo(PersonFields.EMAIL);
    	conversion.convert(user.getEmail()).applyTo(PersonFields.USERNAME);
    	conversion.convert(user.getName()).applyTo(PersonFields.DISPLAY_NAME);
    	return personBuilder.create();
    }
}
