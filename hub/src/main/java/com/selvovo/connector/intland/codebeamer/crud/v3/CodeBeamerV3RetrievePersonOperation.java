/*
 * Looks up a single person on the server from the ID held in a PersonHandle and turns the result
 * into a Person. IDs that fail CodeBeamerIdRetriever.isValidFormattedId are rejected with
 * PersonNotFoundException, so no request is sent for them. A valid ID is fetched from the /users/
 * path and mapped field by field through Conversions into a fresh PersonBuilder. If the fetch
 * raises PermissionDeniedException, a reduced Person is built instead, holding only the ID, which
 * also serves as the display name.
 */
package com.selvovo.connector.intland.codebeamer.crud.v3;

import com.selvovo.artifacts.exceptions.PermissionDeniedException;
import com.selvovo.artifacts.exceptions.PersonNotFoundException;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.schema.PersonFields;
import com.selvovo.artifacts.spi.conversion.Conversions;
import com.selvovo.artifacts.spi.conversion.ToEntityValueConversion;
import com.selvovo.artifacts.spi.person.RetrievePersonOperation;
import com.selvovo.artifacts.types.Person;
import com.selvovo.artifacts.types.PersonBuilder;
import com.selvovo.artifacts.types.PersonHandle;
import com.selvovo.connector.intland.codebeamer.model.CodeBeamerIdRetriever;
import com.selvovo.connector.intland.codebeamer.model.v3.CodeBeamerV3User;
import com.selvovo.connector.intland.codebeamer.schema.CodeBeamerPersonSchema;

import java.text.MessageFormat;

import javax.inject.Inject;

public class CodeBeamerV3RetrievePersonOperation extends RetrievePersonOperation {
	
	/**
	 * Supplies the per-entity conversions that write raw user values into a PersonBuilder.
	 */
	@Inject
	private Conversions conversions;
	
	/**
	 * REST client used for the single GET request per lookup.
	 */
	@Inject
	private RestClient restClient;
	
	@Override
	protected Person retrievePerson(PersonHandle personHandle) throws PersonNotFoundException {
		String personId = personHandle.getAttributeChecked(PersonFields.ID);
		// An ID that fails the format check skips the request entirely and falls through to the
		// exception below.
		if (CodeBeamerIdRetriever.isValidFormattedId(personId)) {
            try {
                return retrievePersonByUserId(personId);
            }
            catch (PermissionDeniedException ex) {
                // some users may not be able to (fully) read other users.
                return convertPerson(personId, newPersonBuilder());
            }
        }
        throw new PersonNotFoundException(MessageFormat.format("Unable to find user with ID: [{0}]", personId)); //$NON-NLS-1$
	}
	
    /**
     * Builds the path by appending the ID unchanged, e.g. ID "42" requests "/users/42", and maps
     * the response body to CodeBeamerV3User.
     */
    private Person retrievePersonByUserId(String personId) {
        CodeBeamerV3User user = restClient.doGet("/users/"+personId, CodeBeamerV3User.class);
        return convertPerson(user, newPersonBuilder());
    }
    
    /**
     * The user's single name value is written twice, to both USERNAME and DISPLAY_NAME, and the
     * title goes to the connector-specific schema field rather than a generic PersonFields entry.
     */
    private Person convertPerson(CodeBeamerV3User user, PersonBuilder builder) {
        ToEntityValueConversion conversion = conversions.forEntity(builder);
        conversion.convert(user.getId()).applyTo(PersonFields.ID);
        conversion.convert(user.getName()).applyTo(PersonFields.USERNAME);
        conversion.convert(user.getName()).applyTo(PersonFields.DISPLAY_NAME);
        conversion.convert(user.getEmail()).applyTo(PersonFields.EMAIL);
        conversion.convert(user.getTitle()).applyTo(CodeBeamerPersonSchema.TITLE);
        conversion.convert(user.getFirstName()).applyTo(PersonFields.FIRST_NAME);
        conversion.convert(user.getLastName()).applyTo(PersonFields.LAST_NAME);

        return builder.create();
    }

    /**
     * Fallback mapping used when the user record cannot be read: the ID doubles as the display
     * name, so the person still has a label to show.
     */
    private Person convertPerson(String personId, PersonBuilder builder) {
        ToEntityValueConversion conversion = conversions.forEntity(builder);
        conversion.convert(personId).applyTo(PersonFields.ID);
        conversion.convert(personId).applyTo(PersonFields.DISPLAY_NAME);
        return builder.create();
    }
	
}
