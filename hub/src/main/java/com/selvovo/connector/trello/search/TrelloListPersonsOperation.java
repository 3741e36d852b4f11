/*
 * Lists people by walking the current member's organizations: one request fetches those
 * organizations, then one request per organization fetches its members. The member arrays are
 * flattened and each member is converted into a Person through TrelloToEntityValueConverter.
 * distinct() then drops duplicates as judged by Person.equals, such as a member of two
 * organizations whose converted persons are equal. With no organizations the result is empty.
 */
package com.selvovo.connector.trello.search;

import com.selvovo.artifacts.PersonSearchScope;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.spi.conversion.Conversions;
import com.selvovo.artifacts.spi.person.ListPersonsOperation;
import com.selvovo.artifacts.types.Person;
import com.selvovo.artifacts.types.PersonBuilder;
import com.selvovo.connector.trello.convert.TrelloToEntityValueConverter;
import com.selvovo.connector.trello.model.TrelloMember;
import com.selvovo.connector.trello.model.TrelloObject;

import java.text.MessageFormat;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.stream.Collectors;

import javax.inject.Inject;

public class TrelloListPersonsOperation extends ListPersonsOperation {

	@Inject
	private RestClient client;

	@Inject
	private Conversions conversions;

	@Override
	protected List<Person> listPersons(PersonSearchScope personSearchScope) {
		TrelloObject[] organizations = client.doGet("/members/me/organizations", TrelloObject[].class);

		return Arrays.stream(organizations).map(this::getOrganizationMembers).flatMap(Collection::stream)
				.map(this::toPerson).distinct()
				.collect(Collectors.toList());
	}

	private List<TrelloMember> getOrganizationMembers(TrelloObject org) {
		// Arrays.asList wraps the fetched array so that listPersons can flatten it with
		// Collection::stream.
		return Arrays.asList(client.doGet(MessageFormat.format("/organizations/{0}/members", org.getId()),
				TrelloMember[].class));
	}

	private Person toPerson(TrelloMember member) {
		PersonBuilder personBuilder = newPersonBuilder();
		return new TrelloToEntityValueConverter(conversions.forEntity(personBuilder), member, personBuilder)
				.convertOntoEntity(PersonBuilder.class).create();
	}
}
