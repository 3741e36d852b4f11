/*
 * Lists persons by sending a "users" command with person fields over SOAP. Each returned work item
 * is converted into a Person, and items for which the conversion returns null are dropped.
 */
package com.selvovo.connector.ptc.integrity.search;

import com.selvovo.artifacts.ArtifactRepository;
import com.selvovo.artifacts.PersonSearchScope;
import com.selvovo.artifacts.soap.SoapClient;
import com.selvovo.artifacts.spi.conversion.Conversions;
import com.selvovo.artifacts.spi.person.ListPersonsOperation;
import com.selvovo.artifacts.types.Person;
import com.selvovo.connector.ptc.integrity.model.IntegrityCommandBuilder;
import com.selvovo.connector.ptc.integrity.model.IntegrityCommandRequest;
import com.selvovo.connector.ptc.integrity.model.IntegrityWorkItemsResponse;

import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import javax.inject.Inject;

public class IntegrityListPersonsOperation extends ListPersonsOperation {

	@Inject
	private SoapClient client;

	@Inject
	private ArtifactRepository repository;

	@Inject
	private Conversions conversions;

	@Override
	protected List<Person> listPersons(PersonSearchScope personSearchScope) {
		IntegrityCommandRequest request = IntegrityCommandBuilder
				.newIntegrityCommandBuilder(repository, "users").withPersonFields().create();
		IntegrityWorkItemsResponse response = client.doCall("/2009/Generic/",
				IntegrityWorkItemsResponse.class, request);

		// A fresh conversion is created on each call around a new person builder and the injected
		// conversions.
		IntegrityPersonConversion personConversion = new IntegrityPersonConversion(newPersonBuilder(), conversions);
		// The order of the response is kept, and null conversion results are filtered out, so the
		// list holds only converted persons.
		return response.getWorkItems().stream().map(personConversion::toPerson).filter(Objects::nonNull)
				.collect(Collectors.toList());
	}

}
