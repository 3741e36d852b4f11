/*
 * Retrieves a person by the id on its handle. ZendeskUserRetriever fetches the user response, and
 * the result must hold exactly one user. That user is converted into a Person by
 * ZendeskUserToPersonConversion using the injected conversions and a fresh person builder.
 */
package com.selvovo.connector.zendesk.crud;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Preconditions;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.schema.PersonFields;
import com.selvovo.artifacts.spi.conversion.Conversions;
import com.selvovo.artifacts.spi.person.RetrievePersonOperation;
import com.selvovo.artifacts.types.Person;
import com.selvovo.artifacts.types.PersonHandle;
import com.selvovo.connector.zendesk.model.ZendeskUser;
import com.selvovo.connector.zendesk.model.ZendeskUserResponse;

import java.util.List;

import javax.inject.Inject;

public class ZendeskRetrievePersonOperation extends RetrievePersonOperation {

    @Inject
    private RestClient restClient;

    @Inject
    private Conversions conversions;

    /**
     * Both helpers are created per operation instance rather than injected; only the RestClient
     * and Conversions come from injection.
     */
    private final ZendeskUserToPersonConversion personConversion = new ZendeskUserToPersonConversion();
    private final ZendeskUserRetriever userRetriever = new ZendeskUserRetriever();

    @Override
    protected Person retrievePerson(PersonHandle personHandle) {
        final String userId = personHandle.getAttributeChecked(PersonFields.ID);
        return getPersonFromUserResponse(userId, userRetriever.fetchUser(restClient, userId));
    }

    @VisibleForTesting
    Person getPersonFromUserResponse(String userId, ZendeskUserResponse userResponse) {
        final List<ZendeskUser> users = userResponse.getUsers();

        // Any count other than one fails with IllegalStateException; for example, an empty list
        // for id 42 gives "Found 0 users matching id 42".
        Preconditions.checkState(users.size() == 1, "Found %s users matching id %s", users.size(), userId);
        return personConversion.convertUserToPerson(conversions, users.get(0), newPersonBuilder());
    }

}
