/*
 * Looks up a Jama user over REST and converts it to a Person, rejecting handles whose ID is not a
 * whole number before any request is made.
 */
package com.selvovo.connector.jama.crud.rest;

import com.google.common.primitives.Longs;
import com.selvovo.artifacts.exceptions.PersonNotFoundException;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.schema.PersonFields;
import com.selvovo.artifacts.types.Person;
import com.selvovo.artifacts.types.PersonHandle;
import com.selvovo.connector.jama.crud.JamaRetrievePersonOperation;
import com.selvovo.connector.jama.model.JamaUser;
import com.selvovo.connector.jama.model.RestGetUserResponse;

import java.text.MessageFormat;

import javax.inject.Inject;

/**
 * Use REST API to retrieve a user
 */
public class JamaRestRetrievePersonOperation extends JamaRetrievePersonOperation {

    @Inject
    private RestClient client;

    protected Person retrievePerson(final PersonHandle personHandle) throws PersonNotFoundException {
        checkIdValid(personHandle);

        // The id checked above is not used to build this path; the path relies on the {#person-id}
        // template variable.
        RestGetUserResponse userResponse = client.doGet("{#base}/users/{#person-id}",
                RestGetUserResponse.class);

        JamaUser jamaUser = userResponse.getUser();
        return convertUserToPerson(jamaUser);
    }

    private static void checkIdValid(final PersonHandle personHandle) {
        String userId = personHandle.getAttribute(PersonFields.ID);
        // Longs.tryParse returns null for text that is not a decimal long, such as "abc" or
        // "12.5", and for values past the long range, such as "9223372036854775808". A value such
        // as "42" passes.
        if (Longs.tryParse(userId) == null) {
            throw new PersonNotFoundException(MessageFormat.format("{0} is not a valid Jama person ID.", userId));
        }
    }
}
