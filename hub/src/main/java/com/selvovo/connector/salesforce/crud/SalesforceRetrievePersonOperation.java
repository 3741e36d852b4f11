/*
 * Fetches a Salesforce User record and builds a Person from it. The request asks only for the
 * field identities found in the builder's schema. The returned object is then converted through a
 * conversion bound to that same builder.
 */
package com.selvovo.connector.salesforce.crud;

import com.selvovo.artifacts.exceptions.PersonNotFoundException;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.conversion.Conversions;
import com.selvovo.artifacts.spi.conversion.ToEntityValueConversion;
import com.selvovo.artifacts.spi.person.RetrievePersonOperation;
import com.selvovo.artifacts.types.Person;
import com.selvovo.artifacts.types.PersonBuilder;
import com.selvovo.artifacts.types.PersonHandle;
import com.selvovo.connector.salesforce.convert.SalesforceToEntityConverter;
import com.selvovo.connector.salesforce.model.SalesforceObject;

import java.util.List;
import java.util.stream.Collectors;

import javax.inject.Inject;

public class SalesforceRetrievePersonOperation extends RetrievePersonOperation {

	@Inject
	private RestClient client;

	@Inject
	private Conversions conversions;

	@Override
	protected Person retrievePerson(PersonHandle personHandle)
			throws PersonNotFoundException {
		PersonBuilder personBuilder = newPersonBuilder();
		// The field list fills the {fields} placeholder. {#Id} is left for the client to resolve.
		SalesforceObject result = client
				.createGet("/sobjects/User/{#Id}?fields={fields}",
						new Object[] { personFields(personBuilder) })
				.execute(SalesforceObject.class).getPayload();

		Person person = convertModelToPerson(personBuilder, result);
		return person;
	}

	private List<String> personFields(PersonBuilder pb) {
		// The identities keep the schema's field order, so a schema with Name and Email gives
		// ["Name", "Email"].
		return pb.getSchema().getFields().stream().map(Field::getIdentity)
				.collect(Collectors.toList());
	}

	private Person convertModelToPerson(PersonBuilder pw, SalesforceObject model) {
		ToEntityValueConversion entityConverter = conversions
				.forEntity(pw);
		// Conversion writes into the builder, and create then produces the finished Person.
		return SalesforceToEntityConverter.convert(entityConverter, model, pw).create();
	}

}
