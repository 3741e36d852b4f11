/*
 * Loads one person by handle: it GETs the user record and copies each field of the person schema
 * from the response map into a new person builder.
 */
package com.selvovo.connector.asana.crud;

import com.selvovo.artifacts.exceptions.PersonNotFoundException;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.spi.conversion.Conversions;
import com.selvovo.artifacts.spi.conversion.ToEntityValueConversion;
import com.selvovo.artifacts.spi.person.RetrievePersonOperation;
import com.selvovo.artifacts.types.Person;
import com.selvovo.artifacts.types.PersonBuilder;
import com.selvovo.artifacts.types.PersonHandle;
import com.selvovo.connector.asana.model.AsanaDataMap;

import java.util.Map;

import javax.inject.Inject;

public class AsanaRetrievePersonOperation extends RetrievePersonOperation {

	@Inject
	private RestClient restClient;

	@Inject
	private Conversions conversions;

	@Override
	protected Person retrievePerson(PersonHandle personHandle) throws PersonNotFoundException {

		// {#gid} gets no argument here, just as in the other handle-based requests of these
		// operations.
		Map<String, Object> user = restClient.createGet("/users/{#gid}")
				.execute(AsanaDataMap.class).getPayload().getData();
		PersonBuilder builder = newPersonBuilder();
		ToEntityValueConversion conversion = conversions.forEntity(builder);
		builder.getSchema().getFields()
				.forEach(f -> conversion.convert(user.get(f.getIdentity())).applyTo(f));

		return builder.create();
	}
}
