/*
 * Lists users as persons. Every page of the users endpoint under the api base path is fetched.
 * Each user is then copied attribute by attribute into a fresh person through an entity conversion
 * bound to that person's builder.
 */
package com.selvovo.connector.uipath.options;

import com.selvovo.artifacts.PersonSearchScope;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.spi.conversion.Conversions;
import com.selvovo.artifacts.spi.conversion.ToEntityValueConversion;
import com.selvovo.artifacts.spi.person.ListPersonsOperation;
import com.selvovo.artifacts.types.Person;
import com.selvovo.artifacts.types.PersonBuilder;
import com.selvovo.connector.uipath.model.UiPathData;
import com.selvovo.connector.uipath.model.UiPathUser;
import com.selvovo.connector.uipath.rest.UiPathPaginationStrategy;
import com.selvovo.connector.uipath.schema.UiPathPersonSchema;

import java.util.List;
import java.util.stream.Collectors;

import javax.inject.Inject;

public class UiPathListPersonsOperation extends ListPersonsOperation {

	@Inject
	private RestClient client;
	@Inject
	private Conversions conversions;

	@Override
	protected List<Person> listPersons(PersonSearchScope scope) {
		// The client returned by withBasePath prefixes this request, so it goes to /api/users. The
		// pagination strategy keeps reading pages, and each page's data goes into the one returned
		// list.
		List<UiPathUser> users = client.withBasePath("/api").doGetPaged("/users",
				UiPathData.UiPathUsers.class,
				new UiPathPaginationStrategy(), UiPathData.UiPathUsers::getData);

		return users.stream()
				.map(this::convertPerson)
				.collect(Collectors.toList());
	}

	private Person convertPerson(UiPathUser user) {
		PersonBuilder builder = newPersonBuilder();
		// The conversion is bound to this builder, so each convert-and-apply below writes into the
		// person being built.
		ToEntityValueConversion conversion = conversions.forEntity(builder);
		conversion.convert(user.getEmail()).applyTo(UiPathPersonSchema.EMAIL);
		conversion.convert(user.getFirstName()).applyTo(UiPathPersonSchema.FIRST_NAME);
		conversion.convert(user.getId()).applyTo(UiPathPersonSchema.ID);
		conversion.convert(user.getLastName()).applyTo(UiPathPersonSchema.LAST_NAME);
		conversion.convert(user.getUserName()).applyTo(UiPathPersonSchema.USERNAME);
		// The user name fills both the username and the display name, so a person is shown by
		// login name rather than by first and last name.
		conversion.convert(user.getUserName()).applyTo(UiPathPersonSchema.DISPLAY_NAME);
		return builder.create();
	}
}
