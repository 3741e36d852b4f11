/*
 * Fetches a Bugzilla user and converts it into a Person. The user endpoint returns a list
 * response, and a single entry is taken from it. An empty result becomes PersonNotFoundException;
 * otherwise the converter fills a new person builder.
 */
package com.selvovo.connector.mozilla.bugzilla.crud;

import com.selvovo.artifacts.exceptions.PersonNotFoundException;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.spi.conversion.Conversions;
import com.selvovo.artifacts.spi.person.RetrievePersonOperation;
import com.selvovo.artifacts.types.Person;
import com.selvovo.artifacts.types.PersonBuilder;
import com.selvovo.artifacts.types.PersonHandle;
import com.selvovo.connector.mozilla.bugzilla.convert.BugzillaToEntityValueConverter;
import com.selvovo.connector.mozilla.bugzilla.model.BugzillaUser;
import com.selvovo.connector.mozilla.bugzilla.model.BugzillaUserApiListResponse;

import javax.inject.Inject;

public class BugzillaRetrievePersonOperation extends RetrievePersonOperation {

	@Inject
	private RestClient client;

	@Inject
	private Conversions conversions;

	@Override
	protected Person retrievePerson(PersonHandle personHandle) throws PersonNotFoundException {

		// The {#name} placeholder is left for the client to fill in, and personHandle is not read
		// directly here.
		BugzillaUser user = client.doGet("/user/{#name}", BugzillaUserApiListResponse.class)
				.getSingleObject().orElseThrow(() -> new PersonNotFoundException());

		PersonBuilder builder = newPersonBuilder();
		// Every person attribute set here comes from the converter, which maps the user model onto
		// the builder.
		return BugzillaToEntityValueConverter.convert(conversions, user, builder).create();
	}

}
