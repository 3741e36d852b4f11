/*
 * Fetches a single CodeBeamer user through the V1 REST client and maps it onto a Person.
 * retrievePerson reads the handle's ID, which is the user's URI as written by convertPerson, and
 * passes it to CodeBeamerUserRetriever as a GET path. It then hands the result to convertPerson
 * with a fresh builder. Transport and authentication failures propagate unchanged, while any other
 * connector failure is reported as a missing person.
 */
package com.selvovo.connector.intland.codebeamer.crud;

import com.selvovo.artifacts.exceptions.AuthenticationFailedException;
import com.selvovo.artifacts.exceptions.ConnectorException;
import com.selvovo.artifacts.exceptions.ConnectorTransportException;
import com.selvovo.artifacts.exceptions.PersonNotFoundException;
import com.selvovo.artifacts.schema.PersonFields;
import com.selvovo.artifacts.spi.conditional.ConditionalOperation;
import com.selvovo.artifacts.spi.conversion.Conversions;
import com.selvovo.artifacts.spi.conversion.ToEntityValueConversion;
import com.selvovo.artifacts.spi.person.RetrievePersonOperation;
import com.selvovo.artifacts.types.Person;
import com.selvovo.artifacts.types.PersonBuilder;
import com.selvovo.artifacts.types.PersonHandle;
import com.selvovo.connector.intland.codebeamer.CodeBeamerDoesNotSupportV3;
import com.selvovo.connector.intland.codebeamer.model.CodeBeamerUser;
import com.selvovo.connector.intland.codebeamer.rest.CodeBeamerV1RestClientProvider;
import com.selvovo.connector.intland.codebeamer.schema.CodeBeamerPersonSchema;

import java.text.MessageFormat;

import javax.inject.Inject;

/**
 * Retrieve person operation.
 */
@ConditionalOperation(CodeBeamerDoesNotSupportV3.class)
public class CodeBeamerRetrievePersonOperation extends RetrievePersonOperation {

    /**
     * CodeBeamerUserRetriever has no fields, so one instance can serve every call of this
     * operation.
     */
    private final CodeBeamerUserRetriever userRetriever = new CodeBeamerUserRetriever();

    @Inject
    private Conversions conversions;

    @Inject
    private CodeBeamerV1RestClientProvider restClient;

    @Override
    protected Person retrievePerson(PersonHandle personHandle) throws PersonNotFoundException {
        String personId = personHandle.getAttributeChecked(PersonFields.ID);
        CodeBeamerUser user;
        try {
            user = userRetriever.getUser(restClient.getRestClient(), personId);
        } catch (ConnectorTransportException e) {
            // Transport and authentication exceptions are rethrown as they are, so network and
            // credential problems are not reported as an absent user; only the remaining
            // ConnectorException cases become PersonNotFoundException.
            throw e;
        } catch (AuthenticationFailedException e) {
            throw e;
        } catch (ConnectorException e) {
            throw new PersonNotFoundException(MessageFormat.format("Unable to find user with ID: [{0}]", personId), e);
        }

        return convertPerson(user, newPersonBuilder());
    }

    private Person convertPerson(CodeBeamerUser user, PersonBuilder builder) {
        ToEntityValueConversion conversion = conversions.forEntity(builder);
        // The ID is the user's URI, so the same value can later be passed straight back to getUser
        // as a GET path.
        conversion.convert(user.getUri()).applyTo(PersonFields.ID);
        conversion.convert(user.getName()).applyTo(PersonFields.USERNAME);
        // CodeBeamer's name fills both the username and the display name; no separate display
        // value is read.
        conversion.convert(user.getName()).applyTo(PersonFields.DISPLAY_NAME);
        conversion.convert(user.getEmail()).applyTo(PersonFields.EMAIL);
        conversion.convert(user.getTitle()).applyTo(CodeBeamerPersonSchema.TITLE);
        conversion.convert(user.getFirstName()).applyTo(PersonFields.FIRST_NAME);
        conversion.convert(user.getLastName()).applyTo(PersonFields.LAST_NAME);
        return builder.create();
    }

}
