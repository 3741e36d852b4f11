/*
 * Lists the users known to Dimensions RM as Person objects for the given search scope. It sends
 * one GetUsers request, then converts each returned user with SdrmPersonConverter and a new person
 * builder, keeping the service's order.
 */
package com.selvovo.connector.serena.dimensionsrm.crud;

import com.selvovo.artifacts.ArtifactRepository;
import com.selvovo.artifacts.PersonSearchScope;
import com.selvovo.artifacts.soap.SoapClient;
import com.selvovo.artifacts.spi.conversion.Conversions;
import com.selvovo.artifacts.spi.person.ListPersonsOperation;
import com.selvovo.artifacts.types.Person;
import com.selvovo.connector.serena.dimensionsrm.convert.SdrmPersonConverter;
import com.selvovo.connector.serena.dimensionsrm.model.User;
import com.selvovo.connector.serena.dimensionsrm.model.UserList;
import com.selvovo.connector.serena.dimensionsrm.model.soap.GetUsersRequest;
import com.selvovo.connector.serena.dimensionsrm.model.soap.GetUsersResponse;
import com.selvovo.connector.serena.dimensionsrm.soap.SdrmSoapOperation;

import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import javax.inject.Inject;

public class SdrmListPersonOperation extends ListPersonsOperation {

	@Inject
	private SoapClient client;

	@Inject
	private ArtifactRepository repository;

	@Inject
	private Conversions conversions;

	@Override
	protected List<Person> listPersons(PersonSearchScope personSearchScope) {
		// The request carries no filter; the scope is passed only to execute and to the converter.
		UserList users = new SdrmSoapOperation().execute(client, repository, personSearchScope, new GetUsersRequest(),
				GetUsersResponse.class).getResult();

		// A response with no user list yields an empty list instead of failing on getItems.
		if (users == null) {
			return Collections.emptyList();
		}

		return convertToListPerson(users.getItems(), personSearchScope);
	}

	private List<Person> convertToListPerson(List<User> users, PersonSearchScope personSearchScope) {
		// Converter and builder are created per user, so no builder state is shared between
		// persons.
		return users
				.stream()
				.map(u -> new SdrmPersonConverter(conversions).convertToPerson(newPersonBuilder(), u, personSearchScope))
				.collect(Collectors.toList());
	}

}
