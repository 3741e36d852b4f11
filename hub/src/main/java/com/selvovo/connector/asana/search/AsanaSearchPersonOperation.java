/*
 * Finds Asana users for a person field within the one workspace named by the search scope. An ID
 * is fetched directly and kept only if the user belongs to that workspace. An email or display
 * name is sent to the workspace typeahead endpoint, and the results are narrowed by an exact,
 * case-insensitive comparison. Each match reaches the visitor as a handle that carries only the
 * user's gid.
 */
package com.selvovo.connector.asana.search;

import com.google.common.primitives.Longs;
import com.selvovo.artifacts.PersonHandleVisitor;
import com.selvovo.artifacts.PersonSearchScope;
import com.selvovo.artifacts.exceptions.PersonNotFoundException;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.PersonFields;
import com.selvovo.artifacts.spi.person.SearchPersonOperation;
import com.selvovo.artifacts.types.PersonHandle;
import com.selvovo.connector.asana.model.AsanaData;
import com.selvovo.connector.asana.model.AsanaUser;
import com.selvovo.connector.asana.schema.AsanaFieldTemplates;

import java.util.List;
import java.util.function.Predicate;

import javax.inject.Inject;

public class AsanaSearchPersonOperation extends SearchPersonOperation {

	@Inject
	private RestClient restClient;

	@Override
	protected void performSearch(PersonSearchScope personSearchScope, Field<?> field, Object valueToSearchFor,
			PersonHandleVisitor visitor) {
		// Templates are compared by identity; a field with any other template leads to no request
		// and no result.
		if (field.getFieldTemplate() == PersonFields.ID) {
			// names and e-mails go through the typeahead search; an ID is looked up directly
			searchById(personSearchScope, valueToSearchFor, visitor);
		} else if (field.getFieldTemplate() == PersonFields.EMAIL) {
			search(personSearchScope, valueToSearchFor, matchesEmail(valueToSearchFor), visitor);
		} else if (field.getFieldTemplate() == PersonFields.DISPLAY_NAME) {
			search(personSearchScope, valueToSearchFor, matchesName(valueToSearchFor), visitor);
		}
	}

	private void searchById(PersonSearchScope personSearchScope, Object valueToSearchFor, PersonHandleVisitor visitor) {
		String gid = valueToSearchFor.toString();
		// tryParse returns null for text that is not a decimal long or that overflows one, such as
		// "12ab" or "99999999999999999999", so such values fail before any request is sent.
		if (Longs.tryParse(gid) == null) {
			throw new PersonNotFoundException(String.format("%s is not a valid Asana User ID.", gid));
		}
		// when searching by ID, we return nothing if the user is not a part of the selected workspace
		AsanaData.AsanaDataUser data = restClient.createGet("/users/{gid}?opt_fields=email,name,workspaces", gid)
				.execute(AsanaData.AsanaDataUser.class).getPayload();
		AsanaUser user = data.getData();
		String workspaceGid = personSearchScope.getAttributeChecked(AsanaFieldTemplates.WORKSPACE).getId();
		// Workspace gids are compared as strings with equals.
		if (user.getWorkspaces().stream().anyMatch(w -> w.getGid().equals(workspaceGid))) {
			visitor.accept(createPersonHandle(user));
		}
	}

	private Predicate<AsanaUser> matchesEmail(Object valueToSearchFor) {
		// equalsIgnoreCase returns false for a null email, so users without an email never match.
		return user -> valueToSearchFor.toString().equalsIgnoreCase(user.getEmail());
	}

	private Predicate<AsanaUser> matchesName(Object valueToSearchFor) {
		return user -> valueToSearchFor.toString().equalsIgnoreCase(user.getName());
	}

	/**
	 * Whatever the typeahead returns, the filter keeps only exact matches, so the query "ann"
	 * drops a user named "Anna".
	 */
	private void search(PersonSearchScope personSearchScope, Object valueToSearchFor, Predicate<AsanaUser> filter,
			PersonHandleVisitor visitor) {
		String workspaceGid = personSearchScope.getAttributeChecked(AsanaFieldTemplates.WORKSPACE).getId();
		// we use the type-ahead search API to perform the search
		AsanaData.AsanaDataUsers data = restClient
				.createGet("/workspaces/{gid}/typeahead?resource_type=user&opt_fields=email,name&query={query}",
						workspaceGid, valueToSearchFor)
				.execute(AsanaData.AsanaDataUsers.class).getPayload();
		List<AsanaUser> users = data.getData();
		users.stream()
				.filter(filter)
				.forEach(u -> {
					visitor.accept(createPersonHandle(u));
				});
	}

	/**
	 * Only the gid is set on the handle.
	 */
	private PersonHandle createPersonHandle(AsanaUser u) {
		return newPersonHandleBuilder()
				.id(u.getGid())
				.create();
	}

}
