/*
 * Looks up users over the REST API. retrieveAllPersons posts to the user query endpoint under
 * /itg/rest2, with the JSON request processor and a Gson-based response processor. retrievePerson
 * fetches that whole list and picks the entry whose user id equals the given id.
 */
package com.selvovo.connector.hp.ppm.crud;

import com.google.gson.GsonBuilder;
import com.selvovo.artifacts.exceptions.PersonNotFoundException;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.rest.json.GsonDeserializer;
import com.selvovo.connector.hp.ppm.model.rest.HpPpmUserData;
import com.selvovo.connector.hp.ppm.model.rest.HpPpmUsersResponse;
import com.selvovo.connector.hp.ppm.rest.HpPpmRestJsonRequestProcessor;
import com.selvovo.connector.hp.ppm.rest.HpPpmRestResponseProcessor;

import java.text.MessageFormat;
import java.util.Optional;

/**
 * Retrieves the persons from repository and also filters based on id.
 */
public class HpPpmPersonsRetriever {

	private final RestClient restClient;

	public HpPpmPersonsRetriever(RestClient restClient) {
		this.restClient = restClient;
	}

	public HpPpmUserData retrievePerson(final String id) throws PersonNotFoundException {
		// Every lookup fetches the complete user list again, because nothing is cached between
		// calls.
		Optional<HpPpmUserData> userData = retrieveAllPersons().getUserData().stream() //
				.filter(user -> id.equals(user.getUserId())) //
				.findFirst();

		// When no user matches, PersonNotFoundException is raised, so id "42" gives "Could not
		// find user with id:42".
		return userData.orElseThrow(() -> new PersonNotFoundException(MessageFormat.format(
				"Could not find user with id:{0}", id)));
	}

	public HpPpmUsersResponse retrieveAllPersons() {
		return restClient.with(new HpPpmRestJsonRequestProcessor()) //
				.with(new HpPpmRestResponseProcessor(new GsonDeserializer(new GsonBuilder()))) //
				.withBasePath("/itg/rest2") //
				.doPost("/useradmin/users/query", HpPpmUsersResponse.class, new Object());
	}
}
