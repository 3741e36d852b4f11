/*
 * Fetches one Clarizen user and turns it into a Person. It requests only the attributes named by
 * the person schema, then copies each schema field's attribute from the response through the
 * conversion service into a person builder. The request is sent first, and the result is converted
 * once it returns.
 */
package com.selvovo.connector.clarizen.person;

import com.google.inject.Inject;
import com.selvovo.artifacts.ArtifactService;
import com.selvovo.artifacts.exceptions.PersonNotFoundException;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.conversion.Conversions;
import com.selvovo.artifacts.spi.conversion.ToEntityValueConversion;
import com.selvovo.artifacts.spi.person.RetrievePersonOperation;
import com.selvovo.artifacts.types.Person;
import com.selvovo.artifacts.types.PersonBuilder;
import com.selvovo.artifacts.types.PersonHandle;
import com.selvovo.connector.clarizen.model.ClarizenItem;

import java.util.stream.Collectors;

public class ClarizenRetrievePersonOperation extends RetrievePersonOperation {

	@Inject
	private RestClient client;

	@Inject
	private ArtifactService service;

	@Inject
	private Conversions conversions;

	@Override
	protected Person retrievePerson(PersonHandle personHandle) throws PersonNotFoundException {

		// The fields query lists the schema identities, for example
		// fields=ExternalID,UserName,FirstName, so that only the needed attributes are returned.
		ClarizenItem clarizenPerson = client
				.createGet("/data/objects/user/{#ExternalID}?fields={fieldIdsToRetrieve}", getPersonFieldIds())
				.execute(ClarizenItem.class).getPayload();

		return toPerson(clarizenPerson);
	}

	/**
	 * The conversion is bound to this builder, so each converted value is applied to the person
	 * being built.
	 */
	private Person toPerson(ClarizenItem clarizenPerson) {
		PersonBuilder personBuilder = newPersonBuilder();
		ToEntityValueConversion conversion = conversions.forEntity(personBuilder);

		// Every field of the builder's schema is filled in, each by reading the response attribute
		// with the same name as the field's identity.
		personBuilder.getSchema().getFields().stream()
				.forEach(field -> convertAttribute(clarizenPerson, conversion, field));

		return personBuilder.create();
	}

	private void convertAttribute(ClarizenItem clarizenPerson, ToEntityValueConversion conversion, Field<?> field) {
		// The attribute is read as a string, and the conversion turns it into the field's value
		// type.
		conversion.convert(clarizenPerson.getAttributeAsString(field.getIdentity())).applyTo(field);
	}

	/**
	 * Joins the person schema's field identities with commas, with no spaces.
	 */
	private String getPersonFieldIds() {

		return service.getPersonSchema().getFields().stream().map(Field::getIdentity).collect(Collectors.joining(","));
	}
}
