/*
 * Loads one person for a handle. It requests users filtered by uid and insists on exactly one
 * match. It then copies each schema field from the item attribute of the same identity, through
 * the entity conversion, into a new Person.
 */
package com.selvovo.connector.atlassian.jiraalign.person;

import com.selvovo.artifacts.exceptions.PersonNotFoundException;
import com.selvovo.artifacts.exceptions.TooManyPersonsFoundException;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.spi.conversion.Conversions;
import com.selvovo.artifacts.spi.conversion.ToEntityValueConversion;
import com.selvovo.artifacts.spi.person.RetrievePersonOperation;
import com.selvovo.artifacts.types.Person;
import com.selvovo.artifacts.types.PersonBuilder;
import com.selvovo.artifacts.types.PersonHandle;
import com.selvovo.connector.atlassian.jiraalign.model.JiraAlignItem;

import java.text.MessageFormat;

import javax.inject.Inject;

public class JiraAlignRetrievePersonOperation extends RetrievePersonOperation {

	@Inject
	private RestClient client;

	@Inject
	private Conversions conversions;

	@Override
	protected Person retrievePerson(PersonHandle personHandle) throws PersonNotFoundException {
		JiraAlignItem item = getPersonChecked(personHandle);

		return toPerson(item);
	}

	private JiraAlignItem getPersonChecked(PersonHandle personHandle) {
		// The uid in the filter comes from the {#uid} placeholder, not from personHandle. This
		// method reads personHandle only to build error messages.
		JiraAlignItem[] response = client.doGet("/users?$filter=uid%20eq%20'{#uid}'", JiraAlignItem[].class);

		// Zero matches throw PersonNotFoundException and two or more throw
		// TooManyPersonsFoundException, both quoting the handle's ID; only a single match reaches
		// the return.
		if (response.length == 0) {
			throw new PersonNotFoundException(MessageFormat.format("No user found for: '{0}'",
				personHandle.getAttribute(JiraAlignPersonHandleSchema.ID)));
		}

		if (response.length > 1) {
			throw new TooManyPersonsFoundException(MessageFormat.format("Too many users found for: '{0}'",
				personHandle.getAttribute(JiraAlignPersonHandleSchema.ID)));
		}

		return response[0];
	}

	private Person toPerson(JiraAlignItem item) {
		PersonBuilder personBuilder = newPersonBuilder();
		// The conversion is obtained for this builder, so each applyTo writes its value into the
		// person being built.
		ToEntityValueConversion forEntity = conversions.forEntity(personBuilder);

		// Iterating over the builder's own schema means a newly added schema field is filled too,
		// as long as the item carries an attribute named by its identity.
		personBuilder
			.getSchema()
			.getFields()
			.stream()
			.forEach(field -> forEntity
				.convert(item.getAttributeAsString(field.getIdentity()))
				.applyTo(field));

		return personBuilder.create();
	}

}
