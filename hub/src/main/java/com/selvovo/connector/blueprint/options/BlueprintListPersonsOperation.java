/*
 * Lists people from Blueprint by paging through the user list URL with the users Content-range
 * prefix. It flattens all pages, drops null entries and any user that isValidUser rejects, and
 * maps the rest to Person objects through BlueprintUserToPerson. The person search scope argument
 * is not read, so each call returns the whole filtered user list.
 */
package com.selvovo.connector.blueprint.options;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Strings;
import com.selvovo.artifacts.PersonSearchScope;
import com.selvovo.artifacts.annotations.Blocking;
import com.selvovo.artifacts.spi.person.ListPersonsOperation;
import com.selvovo.artifacts.types.Person;
import com.selvovo.connector.blueprint.BlueprintUrlBuilder;
import com.selvovo.connector.blueprint.model.BlueprintUser;
import com.selvovo.connector.blueprint.rest.BlueprintRestClient;

import java.util.Collection;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import javax.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BlueprintListPersonsOperation extends ListPersonsOperation {

	private static final String USER_PAGE_HEADER_PREFIX = "users";
	private static final Logger LOGGER = LoggerFactory.getLogger(BlueprintListPersonsOperation.class);

	@Inject
	private BlueprintRestClient blueprintRestClient;

	@Override
	@Blocking
	protected List<Person> listPersons(PersonSearchScope personSearchScope) {

		String url = new BlueprintUrlBuilder().toUserListUrl();
		BlueprintPaginationStrategy<BlueprintUser.UserList> pagination = new BlueprintPaginationStrategy<BlueprintUser.UserList>(
				url, USER_PAGE_HEADER_PREFIX);
		List<Person> persons = blueprintRestClient
				.getRestClient()
				.doGetPaged(pagination.getFirstPageUrl(), BlueprintUser.UserList.class, pagination)
				.stream()
				.flatMap(Collection::stream)
				.filter(Objects::nonNull)
				.filter(user -> isValidUser(user))
				.map(new BlueprintUserToPerson(newPersonBuilder()))
				.collect(Collectors.toList());
		return persons;
	}

	/**
	 * Predicate to determine if a user should be returned.
	 * <p>
	 * Anything whose type is not "User" is filtered out
	 * <p>
	 * Also we want to filter out users that have neither a display name nor a user name
	 */
	@VisibleForTesting
	public boolean isValidUser(BlueprintUser user) {
		return "User".equals(user.getType()) && userHasName(user);
	}

	private boolean userHasName(BlueprintUser user) {
		// A user passes when at least one of display name or user name is non-empty, so the
		// converter can always pick one of them as the display name.
		if (Strings.isNullOrEmpty(user.getDisplayName()) && Strings.isNullOrEmpty(user.getName())) {
			LOGGER.debug("Filtering user with no displayname or username");
			return false;
		}
		return true;

	}
}
