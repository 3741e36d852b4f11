/*
 * Finds person handles by routing a search on the field's template. ID gets a single lookup, email
 * and username both query the user list by email, and display name scans every page of users. Each
 * match is reduced to a handle holding only its ID and passed to the visitor as soon as it is
 * found, so results are not collected first. A search on any other field visits nothing.
 */
package com.selvovo.connector.aha.person;

import com.google.common.primitives.Longs;
import com.selvovo.artifacts.PersonHandleVisitor;
import com.selvovo.artifacts.PersonSearchScope;
import com.selvovo.artifacts.exceptions.PersonNotFoundException;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.rest.RestResponse;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.PersonFields;
import com.selvovo.artifacts.spi.UriUtil;
import com.selvovo.artifacts.spi.conversion.Conversions;
import com.selvovo.artifacts.spi.conversion.ToEntityValueConversion;
import com.selvovo.artifacts.spi.person.SearchPersonOperation;
import com.selvovo.artifacts.types.PersonHandle;
import com.selvovo.artifacts.types.PersonHandleBuilder;
import com.selvovo.connector.aha.model.AhaUser;
import com.selvovo.connector.aha.model.AhaUserResponse;
import com.selvovo.connector.aha.model.AhaUsersListResponse;
import com.selvovo.connector.aha.rest.AhaPaginationStrategy;

import java.util.List;

import javax.inject.Inject;

public class AhaSearchPersonOperation extends SearchPersonOperation {

	@Inject
	private RestClient client;

	@Inject
	private Conversions conversions;

	@Override
	protected void performSearch(PersonSearchScope searchScope, Field<?> field, Object valueToSearchFor,
			PersonHandleVisitor visitor) {
		// Templates are compared by reference, so the field must carry the same constant object
		// from PersonFields.
		if (field.getFieldTemplate() == PersonFields.ID) {
			searchById(valueToSearchFor.toString(), visitor);
		} else if (field.getFieldTemplate() == PersonFields.EMAIL || field.getFieldTemplate() == PersonFields.USERNAME) {
			searchByEmail(valueToSearchFor.toString(), visitor);
		} else if (field.getFieldTemplate() == PersonFields.DISPLAY_NAME) {
			searchByName(valueToSearchFor.toString(), visitor);
		}
	}

	private void searchById(String id, PersonHandleVisitor visitor) {
		// IDs must be numeric; a value such as "abc" fails to parse and is reported as not found
		// before any request is sent.
		if (Longs.tryParse(id) == null) {
			throw new PersonNotFoundException(String.format("%s is not a valid Aha User ID.", id));
		}

		RestResponse<AhaUserResponse> rawResponse = client.createGet("users/{id}", id)
				.execute(AhaUserResponse.class);
		AhaUserResponse response = rawResponse.getPayload();
		AhaUser user = response.getUser();
		visitor.accept(toPersonHandle(user));
	}

	private void searchByEmail(String email, PersonHandleVisitor visitor) {
		// UriUtil substitutes the email into the query string before paging; the pagination
		// strategy then appends "&page=N" to this path.
		String path = UriUtil.replaceFormParameters("/users?email={email}", email);
		List<AhaUsersListResponse> userLists = client.doGetPaged(path, AhaUsersListResponse.class,
				new AhaPaginationStrategy());
		for (AhaUsersListResponse l : userLists) {
			l.getUsers().forEach(u -> visitor.accept(toPersonHandle(u)));
		}
	}

	private void searchByName(String name, PersonHandleVisitor visitor) {
		// The request carries no name filter, so every page of users is fetched and matched
		// locally, ignoring case: searching "jane doe" matches a user named "Jane Doe".
		List<AhaUsersListResponse> userLists = client.doGetPaged("/users", AhaUsersListResponse.class,
				new AhaPaginationStrategy());
		for (AhaUsersListResponse l : userLists) {
			l.getUsers().stream().filter(u -> name.equalsIgnoreCase(u.getName()))
					.forEach(u -> visitor.accept(toPersonHandle(u)));
		}
	}

	private PersonHandle toPersonHandle(AhaUser u) {
		PersonHandleBuilder builder = newPersonHandleBuilder();
		ToEntityValueConversion conversion = conversions.forEntity(builder);
		conversion.convert(u.getId()).applyTo(PersonFields.ID);
		return builder.create();
	}
}
