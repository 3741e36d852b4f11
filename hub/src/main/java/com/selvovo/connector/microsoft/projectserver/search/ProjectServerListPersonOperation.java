/*
 * Lists people by fetching the enterprise resources from the REST endpoint in one GET and turning
 * each into a platform Person. Resources for which the conversion returns null are dropped.
 */
package com.selvovo.connector.microsoft.projectserver.search;

import com.selvovo.artifacts.PersonSearchScope;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.spi.conversion.Conversions;
import com.selvovo.artifacts.spi.person.ListPersonsOperation;
import com.selvovo.artifacts.types.Person;
import com.selvovo.connector.microsoft.projectserver.convert.ProjectServerPersonConversion;
import com.selvovo.connector.microsoft.projectserver.model.rest.Resource;
import com.selvovo.connector.microsoft.projectserver.model.rest.ResourcesResponse;

import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import javax.inject.Inject;

public class ProjectServerListPersonOperation extends ListPersonsOperation {

	@Inject
	private RestClient client;

	@Inject
	private Conversions conversions;

	@Override
	protected List<Person> listPersons(PersonSearchScope personSearchScope) {
		String url = "/ProjectServer/EnterpriseResources?$select=Id,Name,Email,ExternalId";
		List<Resource> persons = client.doGet(url, ResourcesResponse.class).getResources();

		// One conversion instance is reused for every resource in the stream.
		ProjectServerPersonConversion conversion = new ProjectServerPersonConversion();
		// newPersonBuilder() is called once per resource and passed in with the injected
		// Conversions, so each Person starts from its own builder.
		return persons.stream().map(person -> conversion.convertPerson(conversions, person, newPersonBuilder()))
				.filter(Objects::nonNull).collect(Collectors.toList());
	}

}
