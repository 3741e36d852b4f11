/*
 * Loads a person by the ID stored in its handle. It GETs the GitLab user from /users/{id} and maps
 * that user's values onto a new person builder through the entity converter. It then builds the
 * result. The injected REST client and conversions are needed before retrievePerson runs.
 */
package com.selvovo.connector.gitlab.issues.crud;

import com.selvovo.artifacts.exceptions.PersonNotFoundException;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.schema.PersonFields;
import com.selvovo.artifacts.spi.conversion.Conversions;
import com.selvovo.artifacts.spi.person.RetrievePersonOperation;
import com.selvovo.artifacts.types.Person;
import com.selvovo.artifacts.types.PersonBuilder;
import com.selvovo.artifacts.types.PersonHandle;
import com.selvovo.connector.gitlab.issues.convert.GitLabToEntityValueConverter;
import com.selvovo.connector.gitlab.issues.model.GitLabUser;

import javax.inject.Inject;

public class GitLabRetrievePersonOperation extends RetrievePersonOperation {
	@Inject
	private RestClient client;
	@Inject
	private Conversions conversions;

	@Override
	protected Person retrievePerson(PersonHandle personHandle) throws PersonNotFoundException {
		String id = personHandle.getAttributeChecked(PersonFields.ID);
		// The id is substituted into the {id} placeholder, and the response payload is read as a
		// GitLabUser.
		GitLabUser user = client.createGet("/users/{id}", id).execute(GitLabUser.class)
				.getPayload();

		PersonBuilder personBuilder = newPersonBuilder();
		// The same builder is given to conversions.forEntity and to the converter, so the mapped
		// values land on the builder that create() then finishes.
		return new GitLabToEntityValueConverter(conversions.forEntity(personBuilder), user, personBuilder)
				.convertOntoEntity(PersonBuilder.class).create();

	}

}
