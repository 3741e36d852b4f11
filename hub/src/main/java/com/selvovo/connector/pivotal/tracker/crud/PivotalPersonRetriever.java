/*
 * Finds Pivotal people by searching the memberships of every account the REST client can see, or
 * lists them all. Each public method first fetches the account list and then walks the accounts in
 * the order they were returned. An ID search asks each account for that one membership directly.
 * Any other search downloads each account's full member list and compares one field.
 */
package com.selvovo.connector.pivotal.tracker.crud;

import com.google.common.collect.ImmutableList;
import com.selvovo.artifacts.exceptions.PersonNotFoundException;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.connector.pivotal.tracker.model.PivotalBasicObject;
import com.selvovo.connector.pivotal.tracker.model.PivotalPerson;

import java.util.ArrayList;
import java.util.List;

public class PivotalPersonRetriever {

	public PivotalPerson retrievePivotalPerson(final String valueToSearchFor,
			final PivotalPersonSearchField pivotalSearchField, final RestClient restClient) {
		final PivotalBasicObject[] accounts = restClient.doGet("/accounts", PivotalBasicObject[].class);
		// An ID search skips the member listing and requests the single membership in each account
		// instead.
		if (pivotalSearchField == PivotalPersonSearchField.ID) {
			return retrievePersonById(accounts, valueToSearchFor, restClient);
		}

		return retrievePersonByField(accounts, valueToSearchFor, pivotalSearchField, restClient);
	}

	private PivotalPerson retrievePersonById(final PivotalBasicObject[] accounts, final String valueToSearchFor,
			final RestClient restClient) {
		for (final PivotalBasicObject account : accounts) {
			// A PersonNotFoundException from one account only means the person is not a member
			// there, so the loop moves on. For example, with accounts A and B, a miss in A
			// followed by a hit in B returns B's membership.
			try {
				return restClient.createGet("accounts/{accountId}/memberships/{personId}", account.getId(),
						valueToSearchFor).execute(PivotalPerson.class).getPayload();
			} catch (PersonNotFoundException e) {
				// we're ignoring these intentionally
			}
		}
		// Reached when there are no accounts or when every account missed.
		throw new PersonNotFoundException();
	}

	private PivotalPerson retrievePersonByField(final PivotalBasicObject[] accounts, final String valueToSearchFor,
			final PivotalPersonSearchField pivotalSearchField, final RestClient restClient) {
		for (int accountNum = 0; accountNum < accounts.length; accountNum++) {
			final List<PivotalPerson> persons = getPersonsForAccount(accounts[accountNum], restClient);

			for (PivotalPerson person : persons) {
				// The match ignores case, so "jsmith" matches "JSmith". A missing key yields null,
				// which equalsIgnoreCase treats as no match. The first match in account order
				// wins, and later accounts are not fetched.
				if (valueToSearchFor.equalsIgnoreCase(person.getPerson().get(
						pivotalSearchField.getFieldSearchKey()))) {
					return person;
				}
			}
		}

		throw new PersonNotFoundException();
	}

	public List<PivotalPerson> listPivotalUsers(final RestClient restClient) {
		final PivotalBasicObject[] accounts = restClient.doGet("/accounts", PivotalBasicObject[].class);
		final List<PivotalPerson> allUsers = new ArrayList<PivotalPerson>();
		// Nothing is de-duplicated: a person in two accounts appears twice. With no accounts the
		// list is empty.
		for (int accountNum = 0; accountNum < accounts.length; accountNum++) {
			allUsers.addAll(getPersonsForAccount(accounts[accountNum], restClient));
		}

		return allUsers;
	}

	private List<PivotalPerson> getPersonsForAccount(final PivotalBasicObject acct, final RestClient restClient) {
		final PivotalPerson[] members = restClient.createGet("/accounts/{accountId}/memberships", acct.getId())
				.execute(PivotalPerson[].class).getPayload();

		return ImmutableList.copyOf(members);
	}

}
