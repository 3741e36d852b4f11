/*
 * Lists persons by fetching all users over REST with HpPpmPersonsRetriever and converting each
 * user record with HpPpmPersonConverter. The person search scope is not used, so every call
 * returns the full user list.
 */
package com.selvovo.connector.hp.ppm.options;

import com.selvovo.artifacts.PersonSearchScope;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.spi.conversion.Conversions;
import com.selvovo.artifacts.spi.person.ListPersonsOperation;
import com.selvovo.artifacts.types.Person;
import com.selvovo.connector.hp.ppm.HpPpmPersonConverter;
import com.selvovo.connector.hp.ppm.crud.HpPpmPersonsRetriever;
import com.selvovo.connector.hp.ppm.model.rest.HpPpmUsersResponse;

import java.util.List;
import java.util.stream.Collectors;

import javax.inject.Inject;

public class HpPpmListPersonsOperation extends ListPersonsOperation {

	@Inject
	private RestClient restClient;
	
	@Inject
	private Conversions conversions;

	@Override
	protected List<Person> listPersons(PersonSearchScope personSearchScope) {
		HpPpmUsersResponse userResponse = new HpPpmPersonsRetriever(restClient).retrieveAllPersons();
		// One converter, built around a fresh person builder, is shared by every user record in
		// the stream.
		HpPpmPersonConverter converter = new HpPpmPersonConverter(newPersonBuilder(), conversions);
		return userResponse.getUserData().stream().map(converter::convert).collect(Collectors.toList());
	}
}
