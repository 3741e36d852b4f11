/*
 * Extends an observation record with optional person details: first, last and display name, email,
 * username and a repository-side person id. It is built from an existing record by reading every
 * base field through that record's getters. The base values therefore pass through the parent
 * constructor's null checks and copies a second time.
 */
package com.selvovo.hub.person;

import static com.google.common.base.Preconditions.checkNotNull;

import java.util.Optional;

public class PersonObservationRecordWithMetadata extends PersonObservationRecord {
	private final Optional<String> firstName;
	private final Optional<String> lastName;
	private final Optional<String> displayName;
	private final Optional<String> email;
	private final Optional<String> username;
	private final Optional<String> repositoryPersonId;

	public PersonObservationRecordWithMetadata(PersonObservationRecord record, Optional<String> firstName,
											   Optional<String> lastName, Optional<String> displayName,
											   Optional<String> email, Optional<String> username,
											   Optional<String> repositoryPersonId) {
		// The record is null-checked inside the first argument because super must be the first
		// statement and every later argument dereferences it. getDate already returns a copy, and
		// the parent copies it again.
		super(checkNotNull(record, "Must provide a record").getPersonId(), record.getHandleId(), record.getConnectorLabel(),
				record.getRepositoryLabel(), record.getIntegrationScenarioName(), record.getCollectionPartitionLabel(),
				record.getRepositoryFieldNames(), record.getModelFieldNames(), record.getDate(), record.getCount(),
				record.getIntegrationId(), record.getRepositoryId());

		// Each Optional must itself be non-null; a missing detail is passed as Optional.empty().
		this.firstName = checkNotNull(firstName, "Must provide a firstName");
		this.lastName = checkNotNull(lastName, "Must provide a lastName");
		this.displayName = checkNotNull(displayName, "Must provide a displayName");
		this.email = checkNotNull(email, "Must provide an email");
		this.username = checkNotNull(username, "Must provide a username");
		this.repositoryPersonId = checkNotNull(repositoryPersonId, "Must provide a repositoryPersonId");
	}

	public Optional<String> getFirstName() { return firstName; }

	public Optional<String> getLastName() { return lastName; }

	public Optional<String> getDisplayName() { return displayName; }

	public Optional<String> getEmail() { return email; }

	public Optional<String> getUsername() { return username; }

	public Optional<String> getRepositoryPersonId() { return repositoryPersonId; }
}
