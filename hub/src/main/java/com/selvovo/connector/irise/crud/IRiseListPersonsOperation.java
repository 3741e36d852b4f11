/*
 * Lists iRise users as platform persons: one client call fetches all persons, and each is mapped
 * through IRisePersonBuilder into a Person made from a fresh builder.
 */
package com.selvovo.connector.irise.crud;

import com.selvovo.artifacts.PersonSearchScope;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.spi.conversion.Conversions;
import com.selvovo.artifacts.spi.person.ListPersonsOperation;
import com.selvovo.artifacts.types.Person;
import com.selvovo.artifacts.types.PersonBuilder;
import com.selvovo.connector.irise.IRiseClient;
import com.selvovo.connector.irise.model.IRisePerson;
import com.selvovo.connector.irise.model.IRisePersons;

import java.util.List;
import java.util.stream.Collectors;

import javax.inject.Inject;

public class IRiseListPersonsOperation extends ListPersonsOperation {

	@Inject
	private RestClient client;
	@Inject
	private Conversions conversions;

	@Override
	protected List<Person> listPersons(PersonSearchScope personSearchScope) {
		IRisePersons listPersons = new IRiseClient(client).listPersons();
		// Each element gets its own builder from newPersonBuilder because toPerson fills that
		// builder and calls create on it; the result keeps the order returned by the server.
		return listPersons.getPersons().stream().map(person -> buildPersonHandle(person)).collect(Collectors.toList());
	}

	private Person buildPersonHandle(IRisePerson person) {
		return toPerson(newPersonBuilder(), person, conversions);
	}

	static Person toPerson(PersonBuilder builder, IRisePerson person, Conversions conversions) {
		return new IRisePersonBuilder().toPerson(builder, person, conversions);
	}

}
