/*
 * Lists TestRail users as persons. One get_users call fetches every user, users without an ID are
 * dropped, and each remaining user becomes a person with name, email, ID and active flag. The
 * search scope is ignored, so each call returns the whole list.
 */
package com.selvovo.connector.gurock.testrail;

import com.google.common.base.Strings;
import com.google.inject.Inject;
import com.selvovo.artifacts.PersonSearchScope;
import com.selvovo.artifacts.exceptions.PermissionDeniedException;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.spi.person.ListPersonsOperation;
import com.selvovo.artifacts.types.Person;
import com.selvovo.connector.gurock.testrail.model.TestRailUser;
import com.selvovo.connector.gurock.testrail.schema.TestRailPersonSchema;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TestRailListPersonsOperation extends ListPersonsOperation {

	private static final Logger LOGGER = LoggerFactory.getLogger(TestRailListPersonsOperation.class);

	@Inject
	private RestClient client;

	@Override
	protected List<Person> listPersons(PersonSearchScope personSearchScope) {
		return fetchUsers().stream()
				.filter(this::isValid)
				.map(this::toPerson)
				.collect(Collectors.toList());
	}

	private List<TestRailUser> fetchUsers() {
		try {
			// Only a permission-denied error is caught; it is logged at info level and yields an
			// empty list. Any other exception propagates.
			return fetchAllUsers();
		} catch (PermissionDeniedException e) {
			LOGGER.info("Unable to list user, admin permissions are required. "
					+ "Any feature requiring user details is unavailable.", e);
			return Collections.emptyList();
		}
	}

	private List<TestRailUser> fetchAllUsers() {
		return Arrays.asList(client.doGet("get_users", TestRailUser[].class));
	}

	/**
	 * Drops users whose ID is null or empty, since ID is one of the person search fields.
	 */
	private boolean isValid(TestRailUser user) {
		return !Strings.isNullOrEmpty(user.getId());
	}

	private Person toPerson(TestRailUser user) {
		return newPersonBuilder()
				.setAttribute(TestRailPersonSchema.DISPLAY_NAME, user.getName())
				.setAttribute(TestRailPersonSchema.EMAIL, user.getEmail())
				.setAttribute(TestRailPersonSchema.ID, user.getId())
				.setAttribute(TestRailPersonSchema.ACTIVE, user.isActive())
				.create();
	}

}
