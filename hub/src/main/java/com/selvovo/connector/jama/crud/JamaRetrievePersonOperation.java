/*
 * Converts a Jama user into a platform Person for subclass retrieve operations. It copies the id,
 * username, full name (as the display name), first and last names and email onto a new person
 * builder.
 */
package com.selvovo.connector.jama.crud;

import com.selvovo.artifacts.exceptions.PersonNotFoundException;
import com.selvovo.artifacts.schema.PersonFields;
import com.selvovo.artifacts.spi.person.RetrievePersonOperation;
import com.selvovo.artifacts.types.Person;
import com.selvovo.artifacts.types.PersonBuilder;
import com.selvovo.connector.jama.model.JamaUser;

import org.eclipse.jdt.annotation.Nullable;

public abstract class JamaRetrievePersonOperation extends RetrievePersonOperation {

	protected Person convertUserToPerson(@Nullable JamaUser user) {
		// A null user becomes PersonNotFoundException, so callers can pass a lookup result
		// straight in.
		if (user == null) {
			// no user to convert
			throw new PersonNotFoundException();
		}
		PersonBuilder builder = newPersonBuilder();

		builder.setAttribute(PersonFields.ID, user.getId());
		builder.setAttribute(PersonFields.USERNAME, user.getUsername());
		builder.setAttribute(PersonFields.DISPLAY_NAME, user.getFullName());
		builder.setAttribute(PersonFields.FIRST_NAME, user.getFirstName());
		builder.setAttribute(PersonFields.LAST_NAME, user.getLastName());
		builder.setAttribute(PersonFields.EMAIL, user.getEmail());

		return builder.create();
	}
}
