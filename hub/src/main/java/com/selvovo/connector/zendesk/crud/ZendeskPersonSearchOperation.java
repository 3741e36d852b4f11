/*
 * Searches Zendesk users for the person search SPI and reports every match to the visitor as a
 * PersonHandle. A search on the ID field fetches the user directly through ZendeskUserRetriever,
 * where a not-found exception yields an empty result; any other field sends the value as a text
 * query to the user search endpoint. Both paths convert each returned user with
 * ZendeskUserToPersonConversion, using a fresh handle builder per user. The retriever and person
 * conversion are created per instance, while the REST client and conversions are injected.
 */
package com.selvovo.connector.zendesk.crud;

import com.google.common.collect.ImmutableList;
import com.selvovo.artifacts.PersonHandleVisitor;
import com.selvovo.artifacts.PersonSearchScope;
import com.selvovo.artifacts.exceptions.ArtifactNotFoundException;
import com.selvovo.artifacts.exceptions.PersonNotFoundException;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.conversion.Conversions;
import com.selvovo.artifacts.spi.person.SearchPersonOperation;
import com.selvovo.artifacts.types.PersonHandle;
import com.selvovo.connector.zendesk.model.ZendeskUserResponse;
import com.selvovo.connector.zendesk.schema.ZendeskPersonSchema;

import java.util.List;
import java.util.stream.Collectors;

import javax.inject.Inject;

public class ZendeskPersonSearchOperation extends SearchPersonOperation {

	@Inject
	private RestClient restClient;

	@Inject
	private Conversions conversions;

	private final ZendeskUserToPersonConversion personConversion = new ZendeskUserToPersonConversion();

	private final ZendeskUserRetriever userRetriever = new ZendeskUserRetriever();

	@Override
	protected void performSearch(PersonSearchScope personSearchScope, Field<?> field, Object valueToSearchFor,
			PersonHandleVisitor visitor) {

		List<PersonHandle> personSearchResults;
		// The check uses equals on the field, so only the ID field itself takes the direct lookup
		// path.
		if (ZendeskPersonSchema.ID.equals(field)) {
			// If the optimal search is for userId, use the users endpoint
			personSearchResults = performUserSearchById(valueToSearchFor);
		} else {
			// In the default case where the search is by text query, use users/search.json
			personSearchResults = performUserSearch(valueToSearchFor);
		}

		// Handles are collected into a list first and then visited in the order the response
		// listed the users.
		personSearchResults.stream().forEach(visitor::accept);
	}

	private List<PersonHandle> performUserSearch(Object valueToSearchFor) {
		// The value fills the {queryString} placeholder of the search URL; every user in the
		// response becomes a handle, and an empty users list leads to no visits.
		return restClient.createGet("/users/search.json?query={queryString}", valueToSearchFor).execute(
				ZendeskUserResponse.class).getPayload().getUsers().stream().map(
				user -> personConversion.convertUserToPersonHandle(conversions, user, newPersonHandleBuilder()))
				.collect(Collectors.toList());
	}

	private List<PersonHandle> performUserSearchById(Object id) {
		// The id is sent in its toString form, so a Long 123 becomes "123" in the request.
		try {
			return userRetriever.fetchUser(restClient, id.toString()).getUsers().stream().map(
					user -> personConversion.convertUserToPersonHandle(conversions, user, newPersonHandleBuilder()))
					.collect(Collectors.toList());
		} catch (PersonNotFoundException | ArtifactNotFoundException e) {
			// A missing user counts as an empty result rather than an error, so the visitor is
			// simply not called.
			return ImmutableList.of();
		}
	}

}
