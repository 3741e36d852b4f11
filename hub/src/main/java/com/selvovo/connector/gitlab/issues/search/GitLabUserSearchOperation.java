/*
 * Finds GitLab users for a person search and turns each match into a PersonHandle passed to the
 * visitor. performSearch picks a strategy from the searched field. Email and name use the paged
 * free-text users search, filtered locally for a case-insensitive exact match. ID fetches one
 * user, and state queries the users whose state flag is set. Username either queries by username
 * or falls back to the free-text search, depending on a version flag in the repository state. A
 * field matching none of these produces no visitor calls.
 */
package com.selvovo.connector.gitlab.issues.search;

import com.selvovo.artifacts.PersonHandleVisitor;
import com.selvovo.artifacts.PersonSearchScope;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.rest.data.PageVisitor;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.UriUtil;
import com.selvovo.artifacts.spi.conversion.Conversions;
import com.selvovo.artifacts.spi.person.SearchPersonOperation;
import com.selvovo.artifacts.spi.repository.RepositoryStateProvider;
import com.selvovo.artifacts.types.PersonHandle;
import com.selvovo.artifacts.types.PersonHandleBuilder;
import com.selvovo.connector.gitlab.issues.convert.GitLabToEntityValueConverter;
import com.selvovo.connector.gitlab.issues.model.GitLabUser;
import com.selvovo.connector.gitlab.issues.repository.GitLabRetrieveRepositoryStateOperation;
import com.selvovo.connector.gitlab.issues.schema.GitLabUserSchema;

import java.util.Arrays;
import java.util.function.Predicate;

import javax.inject.Inject;

/**
 * PersonHandle search using the GitLab users API.
 */
public class GitLabUserSearchOperation extends SearchPersonOperation {

	@Inject
	private RestClient client;

	@Inject
	private Conversions conversions;

	@Inject
	private RepositoryStateProvider provider;

	@Override
	protected void performSearch(PersonSearchScope personSearchScope, Field<?> field, Object valueToSearchFor,
			PersonHandleVisitor visitor) {

		// The search endpoint's results are narrowed by the predicate to users whose email equals
		// the value, ignoring case.
		if (GitLabUserSchema.EMAIL.equals(field)) {
			performEmailNameUsernameCombinedSearch(valueToSearchFor, visitor,
					user -> emailEqualsValueToSearchFor(user, valueToSearchFor));
		} else if (GitLabUserSchema.ID.equals(field)) {
			performIdSearch(valueToSearchFor, visitor);
		} else if (GitLabUserSchema.NAME.equals(field)) {
			performEmailNameUsernameCombinedSearch(valueToSearchFor, visitor,
					user -> nameEqualsValueToSearchFor(user, valueToSearchFor));
		} else if (GitLabUserSchema.PERSON_STATE.equals(field)) {
			// The value becomes the query parameter name; for example, a value of blocked gives
			// /users?blocked=true, sent as a single request without pagination.
			performStateSearch(valueToSearchFor, visitor);
		} else if (GitLabUserSchema.USERNAME.equals(field)) {
			performUsernameSearch(valueToSearchFor, visitor);
		}
	}

	private void performEmailNameUsernameCombinedSearch(Object valueToSearchFor, PersonHandleVisitor visitor,
			Predicate<GitLabUser> filter) {

		// The search term is substituted first, then &{#pagination} is appended and handed to
		// doGetPaged, whose GitLabPaginationStrategy follows the Link header's next URL.
		String baseUri = UriUtil.replaceUriVariables("/users?search={0}", valueToSearchFor);
		client.doGetPaged(baseUri + "&{#pagination}", GitLabUser[].class, new GitLabPaginationStrategy<GitLabUser>(),
				new PageVisitor<GitLabUser[]>() {
					@Override
					public void acceptResponse(GitLabUser[] response) {
						// Each page is filtered and converted as it arrives, so matches reach the
						// visitor page by page.
						Arrays.stream(response) //
								.filter(filter) //
								.map(user -> convertGitLabUserToPersonHandle(user)) //
								.forEach(visitor::accept);
					}
				});
	}

	private void performIdSearch(Object valueToSearchFor, PersonHandleVisitor visitor) {
		// A single request by ID; the returned user goes to the visitor without any filtering.
		GitLabUser user = client.createGet("/users/{0}", valueToSearchFor).execute(GitLabUser.class).getPayload();
		visitor.accept(convertGitLabUserToPersonHandle(user));
	}

	private void performStateSearch(Object valueToSearchFor, PersonHandleVisitor visitor) {
		GitLabUser[] users = client.createGet("/users?{0}=true", valueToSearchFor).execute(GitLabUser[].class)
				.getPayload();
		Arrays.stream(users).map(this::convertGitLabUserToPersonHandle).forEach(visitor::accept);
	}

	private void performUsernameSearch(Object valueToSearchFor, PersonHandleVisitor visitor) {
		// With the 11.5 flag set, the exact username query is used and its results are still
		// checked ignoring case; otherwise the free-text search runs with the same username
		// predicate.
		if (usernameSearchIsCaseInsensitive()) {
			performUsernameSearch(valueToSearchFor, visitor,
					user -> usernameEqualsValueToSearchFor(user, valueToSearchFor));
		} else {
			performEmailNameUsernameCombinedSearch(valueToSearchFor, visitor,
					user -> usernameEqualsValueToSearchFor(user, valueToSearchFor));
		}
	}

	private void performUsernameSearch(Object valueToSearchFor, PersonHandleVisitor visitor,
			Predicate<GitLabUser> filter) {
		GitLabUser[] users = client.createGet("/users?username={0}", valueToSearchFor).execute(GitLabUser[].class)
				.getPayload();
		Arrays.stream(users) //
				.filter(filter) //
				.map(this::convertGitLabUserToPersonHandle) //
				.forEach(visitor::accept);
	}

	/**
	 * Reads the IS_VERSION_11_5_OR_LATER flag from the current repository state on every call.
	 */
	private Boolean usernameSearchIsCaseInsensitive() {
		return provider.get().get(GitLabRetrieveRepositoryStateOperation.IS_VERSION_11_5_OR_LATER);
	}

	/**
	 * The value must be a String or the cast throws; a user without an email does not match.
	 */
	private boolean emailEqualsValueToSearchFor(GitLabUser user, Object valueToSearchFor) {
		return user.getEmail() != null && user.getEmail().equalsIgnoreCase((String) valueToSearchFor);
	}

	private boolean nameEqualsValueToSearchFor(GitLabUser user, Object valueToSearchFor) {
		// Requires a non-null name and a String value; the match ignores case.
		return user.getName().equalsIgnoreCase((String) valueToSearchFor);
	}

	private boolean usernameEqualsValueToSearchFor(GitLabUser user, Object valueToSearchFor) {
		// Requires a non-null username and a String value; the match ignores case.
		return user.getUsername().equalsIgnoreCase((String) valueToSearchFor);
	}

	/**
	 * Each conversion uses a fresh builder; the converter maps the GitLab user onto it, and create
	 * produces the handle.
	 */
	private PersonHandle convertGitLabUserToPersonHandle(GitLabUser user) {
		PersonHandleBuilder personHandleBuilder = newPersonHandleBuilder();
		return new GitLabToEntityValueConverter(conversions.forEntity(personHandleBuilder), user, personHandleBuilder)
				.convertOntoEntity(PersonHandleBuilder.class).create();
	}
}
