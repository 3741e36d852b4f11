/*
 * Lists the people who can be picked in the current project. It first asks the project users
 * endpoint, including inactive users. When that endpoint is reported missing through a dedicated
 * exception, it falls back to the global users list, narrowed to the allowed values of the
 * requirements "Assigned To" system field. Each user is converted with the shared person
 * conversion from person retrieval, given a fresh empty builder, the search scope and the
 * conversions.
 */
package com.selvovo.connector.qasymphony.qtestmanager.options;

import com.google.common.annotations.VisibleForTesting;
import com.selvovo.artifacts.PersonSearchScope;
import com.selvovo.artifacts.spi.conversion.Conversions;
import com.selvovo.artifacts.spi.person.ListPersonsOperation;
import com.selvovo.artifacts.types.Person;
import com.selvovo.connector.qasymphony.qtestmanager.client.QaSymphonyClientProvider;
import com.selvovo.connector.qasymphony.qtestmanager.crud.QaSymphonyRetrievePersonOperation;
import com.selvovo.connector.qasymphony.qtestmanager.exception.QaSymphonyProjectUsersApiNotExistsException;
import com.selvovo.connector.qasymphony.qtestmanager.model.QaSymphonyField;
import com.selvovo.connector.qasymphony.qtestmanager.model.QaSymphonyOption;
import com.selvovo.connector.qasymphony.qtestmanager.model.QaSymphonyPerson;

import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;

import javax.inject.Inject;

public class QaSymphonyListPersonsOperation
		extends
			ListPersonsOperation {

	@Inject
	private Conversions conversions;

	@Inject
	private QaSymphonyClientProvider clientProvider;

	@Override
	protected List<Person> listPersons(PersonSearchScope command) {
		try {
			// Only the missing-endpoint exception triggers the fallback; any other failure
			// propagates to the caller.
			return getUsersFromProjectUsersApi(command);
		} catch (QaSymphonyProjectUsersApiNotExistsException e) {
			return getUsersFromRootUsersApi(command);
		}
	}

	private List<Person> getUsersFromProjectUsersApi(
			PersonSearchScope command) {
		final QaSymphonyPerson[] response = clientProvider
				.getTokenAuthenticatedClient().doGet(
						"{#base}/projects/{#project}/users?inactive=true",
						QaSymphonyPerson[].class);
		return Arrays.stream(response)
				.map(person -> QaSymphonyRetrievePersonOperation.convertPerson(
						newPersonBuilder().newEmptyBuilder(), person, command,
						conversions))
				.collect(Collectors.toList());
	}

	private List<Person> getUsersFromRootUsersApi(PersonSearchScope command) {
		// Fetched before the users so the filter below can use it. Each fallback call therefore
		// costs one extra request.
		Optional<List<QaSymphonyOption>> validOptions = getPersonOptionsFromFieldMetadata();
		final QaSymphonyPerson[] response = clientProvider
				.getTokenAuthenticatedClient()
				.doGet("{#base}/users",
						QaSymphonyPerson[].class);
		return Arrays.stream(response)
				.filter(person -> (!validOptions.isPresent())
						|| isValidPersonOption(person, validOptions.get()))
				.map(person -> QaSymphonyRetrievePersonOperation.convertPerson(
						newPersonBuilder().newEmptyBuilder(), person, command,
						conversions))
				.collect(Collectors.toList());
	}

	private Optional<List<QaSymphonyOption>> getPersonOptionsFromFieldMetadata() {
		QaSymphonyField[] fields = clientProvider
				.getTokenAuthenticatedClient()
				.doGet("{#base}/projects/{#project}/settings/requirements/fields",
						QaSymphonyField[].class);
		Optional<QaSymphonyField> assigneeField = Arrays.stream(fields)
				.filter(
						field -> field.isSystemField() && "Assigned To".equals(
								field.getOriginalName()))
				.findAny();
		if (assigneeField.isPresent()) {
			return Optional.of(assigneeField.get().getAllowedValues());
		}
		return Optional.empty();
	}

	@VisibleForTesting
	boolean isValidPersonOption(QaSymphonyPerson person,
			List<QaSymphonyOption> options) {
		// Matches by id alone. For example, a person with id 7 is valid if any option has id 7.
		// Objects.equals treats two null ids as equal.
		return options.stream().anyMatch(option -> Objects
				.equals(option.getId(), person.getId()));
	}
}
