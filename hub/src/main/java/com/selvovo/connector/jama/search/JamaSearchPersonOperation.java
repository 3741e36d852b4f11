/*
 * Finds Jama users for a person search and gives the visitor one handle per match, holding only
 * the user ID. An ID search fetches one user; a full-name search pages through all project users,
 * inactive ones included, and filters locally ignoring case; email, first name, last name and
 * username become query parameters of the users endpoint. Not-found errors give no results, while
 * other connector errors are rethrown.
 */
package com.selvovo.connector.jama.search;

import com.google.common.base.Preconditions;
import com.google.common.primitives.Longs;
import com.selvovo.artifacts.PersonHandleVisitor;
import com.selvovo.artifacts.PersonSearchScope;
import com.selvovo.artifacts.exceptions.ConnectorException;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.PersonFields;
import com.selvovo.artifacts.spi.conversion.Conversions;
import com.selvovo.artifacts.spi.conversion.ToEntityValueConversion;
import com.selvovo.artifacts.spi.person.SearchPersonOperation;
import com.selvovo.artifacts.types.PersonHandle;
import com.selvovo.artifacts.types.PersonHandleBuilder;
import com.selvovo.connector.jama.model.JamaUser;
import com.selvovo.connector.jama.model.RestGetUserResponse;
import com.selvovo.connector.jama.model.rest.JamaPaginatedResponse;
import com.selvovo.connector.jama.schema.JamaPersonSchema;
import com.selvovo.connector.jama.search.rest.JamaRestPaginationStrategy;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import javax.inject.Inject;

public class JamaSearchPersonOperation extends SearchPersonOperation {

	@Inject
	private RestClient client;

	@Inject
	private Conversions conversions;

	/**
	 * The {#base} and {#$project} placeholders are left unresolved here; field searches append
	 * their query parameter after this string with '&'.
	 */
	private static final String BASE_USERS_URI = "{#base}/users?includeInactive=true&project={#$project}";

	@Override
	protected void performSearch(PersonSearchScope personSearchScope, Field<?> searchField, Object searchValue,
			PersonHandleVisitor visitor) {
		List<JamaUser> foundUsers = new ArrayList<JamaUser>();
		try {
			if (searchField.equals(JamaPersonSchema.ID)) {
				foundUsers = retrieveUserById(searchValue);
			} else if (searchField.equals(JamaPersonSchema.FULL_NAME)) {
				foundUsers = filterAllUsersForFieldMatch(matchesFullNamePredicate(searchValue));
			} else {
				// Fields other than ID and full name go to the query-parameter search, which
				// rejects unsupported fields with a ConnectorException.
				foundUsers = searchUsingJamaUserSearchApi(searchField, searchValue);
			}
		} catch (ConnectorException exception) {
			// Ignore if user was not found.
			handleUserNotFound(exception);
		}

		for (JamaUser foundUser : foundUsers) {
			visitor.accept(toPersonHandle(foundUser));
		}
	}

	private List<JamaUser> retrieveUserById(Object searchValue) {
		// A non-numeric ID such as 'abc' returns an empty list without calling the server; '42'
		// passes and requests {#base}/users/42.
		if (isInvalidPersonId(searchValue.toString())) {
			return Collections.<JamaUser> emptyList();
		}
		JamaUser user = client.createGet(
				"{#base}/users/{userId}",
				searchValue.toString())
				.execute(RestGetUserResponse.class)
				.getPayload()
				.getUser();
		// A payload without a user also yields an empty list; otherwise the result is a mutable
		// one-element list.
		return user == null
				? Collections.<JamaUser> emptyList()
				: new ArrayList<JamaUser>(Arrays.asList(user));
	}

	private boolean isInvalidPersonId(String id) {
		// Longs.tryParse returns null for empty text, text that is not a decimal number, or a
		// value outside the long range.
		return Longs.tryParse(id) == null;
	}

	private List<JamaUser> filterAllUsersForFieldMatch(Predicate<? super JamaUser> predicate) {

		JamaRestPaginationStrategy<JamaPaginatedResponse.JamaRestGetUsersResponse> paginationStrategy = new JamaRestPaginationStrategy<JamaPaginatedResponse.JamaRestGetUsersResponse>(
				BASE_USERS_URI);
		// doGetPaged is given the strategy, which supplies the first page path; every page comes
		// back in a list, and their results are flattened before filtering.
		final List<JamaPaginatedResponse.JamaRestGetUsersResponse> responses = client.doGetPaged(
				paginationStrategy.getFirstPagePath(),
				JamaPaginatedResponse.JamaRestGetUsersResponse.class, paginationStrategy);

		return responses
				.stream()
				.flatMap(response -> response.getPagedResults().stream())
				.filter(predicate)
				.collect(Collectors.toList());
	}

	private Predicate<? super JamaUser> matchesFullNamePredicate(Object searchValue) {
		// Users without a full name never match; otherwise 'jane doe' matches 'Jane Doe', since
		// the comparison ignores case.
		return user -> user.getFullName() != null
				&& Preconditions.checkNotNull(user.getFullName()).equalsIgnoreCase(searchValue.toString());
	}

	private List<JamaUser> searchUsingJamaUserSearchApi(Field<?> searchField, Object searchValue) {
		String queryString = getJamaQueryStringForField(searchField, searchValue);

		JamaRestPaginationStrategy<JamaPaginatedResponse.JamaRestGetUsersResponse> paginationStrategy = new JamaRestPaginationStrategy<JamaPaginatedResponse.JamaRestGetUsersResponse>(
				BASE_USERS_URI + "&" + queryString);

		final List<JamaPaginatedResponse.JamaRestGetUsersResponse> responses = client.doGetPaged(
				paginationStrategy.getFirstPagePath(),
				JamaPaginatedResponse.JamaRestGetUsersResponse.class, paginationStrategy);

		// Results from every page are returned as the server sent them, with no local filtering.
		return responses
				.stream()
				.flatMap(response -> response.getPagedResults().stream())
				.collect(Collectors.toList());
	}

	private String getJamaQueryStringForField(Field<?> searchField, Object searchValue) {
		String sanitizedSearchValue;
		try {
			// The value is URL-encoded as UTF-8 before quote escaping, so a"b becomes a%22b and
			// then a%5C%22b, and spaces become '+'.
			sanitizedSearchValue = handleQuoteCharacters(URLEncoder.encode(searchValue.toString(),
					StandardCharsets.UTF_8.name()));
		} catch (UnsupportedEncodingException e) {
			throw new ConnectorException("Unsupported Encoding", e);
		}

		if (searchField.equals(JamaPersonSchema.EMAIL)) {
			return "email=" + sanitizedSearchValue;
		} else if (searchField.equals(JamaPersonSchema.FIRST_NAME)) {
			return "firstName=" + sanitizedSearchValue;
		} else if (searchField.equals(JamaPersonSchema.LAST_NAME)) {
			return "lastName=" + sanitizedSearchValue;
		} else if (searchField.equals(JamaPersonSchema.USERNAME)) {
			return "username=" + sanitizedSearchValue;
		}

		// Reached for any field not listed above; performSearch passes it on to
		// handleUserNotFound, which rethrows it unless its message matches the not-found check.
		throw new ConnectorException("Cannot seach for user using field " + searchField.getLabel());
	}

	private String handleQuoteCharacters(String str) {
		return str.replaceAll("%22", "%5C%22"); // prefixes encoded quotes with an encoded backslash (%5C)
	}

	private PersonHandle toPersonHandle(JamaUser user) {
		// Only the user ID is copied into the handle, and other person fields stay unset.
		PersonHandleBuilder personHandleBuilder = newPersonHandleBuilder();
		ToEntityValueConversion conversion = conversions.forEntity(personHandleBuilder);
		conversion.convert(user.getId()).applyTo(PersonFields.ID);
		return personHandleBuilder.create();
	}

	private void handleUserNotFound(ConnectorException exception) {
		// Only a message containing both 'HTTP 404' and 'resource does not exist' is swallowed;
		// any other connector error propagates unchanged.
		if (userNotFound(exception)) {
			return;
		}
		throw exception;
	}

	private boolean userNotFound(ConnectorException exception) {
		// Substring matching is case-sensitive, so 'http 404' would not count.
		return exception.getMessage().contains("HTTP 404")
				&& exception.getMessage().contains("resource does not exist");
	}

}
