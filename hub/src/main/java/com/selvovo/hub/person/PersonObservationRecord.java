/*
 * Holds one observation of a person handle: its ids, connector, repository, integration and
 * partition labels, two sets of field names, a date and a count. The constructor rejects a null
 * reference argument with a NullPointerException that names it. The date is copied on the way in
 * and again on the way out, so no caller shares the stored Date instance.
 */
package com.selvovo.hub.person;

import static com.google.common.base.Preconditions.checkNotNull;

import com.google.common.collect.ImmutableSet;

import java.util.Date;
import java.util.Set;

public class PersonObservationRecord {
	private final String personId;
	private final String handleId;
	private final String connectorLabel;
	private final String repositoryLabel;
	private final String integrationScenarioName;
	private final Set<String> repositoryFieldNames;
	private final Date date;
	private final int count;
	private final String collectionPartitionLabel;
	private final Set<String> modelFieldNames;

	private final String integrationId;
	private final String repositoryId;


	public PersonObservationRecord(String personId, String handleId, String connectorLabel, String repositoryLabel,
								   String integrationScenarioName, String collectionPartitionLabel,
								   Set<String> repositoryFieldNames, Set<String> modelFieldNames, Date date,
								   int count, String integrationId, String repositoryId) {
		// checkNotNull returns its argument, so each of these lines validates and assigns in one
		// step.
		this.personId = checkNotNull(personId, "Must provide a personId");
		this.handleId = checkNotNull(handleId, "Must provide a handleId");
		this.connectorLabel = checkNotNull(connectorLabel, "Must provide a connectorLabel");
		this.repositoryLabel = checkNotNull(repositoryLabel, "Must provide a repositoryLabel");
		this.integrationScenarioName = checkNotNull(integrationScenarioName, "Must provide an integrationScenarioName");
		this.collectionPartitionLabel = checkNotNull(collectionPartitionLabel, "Must provide a collectionPartitionLabel");
		// Stored as an ImmutableSet copy, so later changes to the caller's set do not show here.
		// ImmutableSet.copyOf also throws on a null element.
		this.repositoryFieldNames = ImmutableSet.copyOf(checkNotNull(repositoryFieldNames, "Must provide repositoryFieldNames"));
		this.modelFieldNames = checkNotNull(modelFieldNames, "Must provide modelFieldNames");
		// Copying the incoming Date means a caller who later calls setTime on their own instance
		// cannot change this record.
		this.date = new Date(checkNotNull(date, "Must provide a date").getTime());
		// The count is not checked, so zero or negative values are accepted as given.
		this.count = count;
		this.integrationId = checkNotNull(integrationId, "Must provide an integrationId");
		this.repositoryId = checkNotNull(repositoryId, "Must provide a repositoryId");
	}

	public String getPersonId() {
		return personId;
	}

	public String getHandleId() {
		return this.handleId;
	}

	public String getConnectorLabel() {
		return connectorLabel;
	}

	public String getRepositoryLabel() {
		return repositoryLabel;
	}

	public String getIntegrationScenarioName() {
		return integrationScenarioName;
	}

	public Set<String> getRepositoryFieldNames() {
		return repositoryFieldNames;
	}

	public Set<String> getModelFieldNames() { return modelFieldNames; }

	public Date getDate() {
		// Returns a new Date on each call, so callers can modify the result without affecting the
		// record.
		return new Date(date.getTime());
	}

	public int getCount() {
		return count;
	}

	public String getCollectionPartitionLabel() {
		return collectionPartitionLabel;
	}

	public String getIntegrationId() {
		return integrationId;
	}

	public String getRepositoryId() {
		return repositoryId;
	}
}
