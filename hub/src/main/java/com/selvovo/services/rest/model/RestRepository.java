/*
 * Repository entity that keeps its connector, id and settings in its own fields, while label and
 * location live in the inherited attributes under the repository field identities. copy builds a
 * new instance from these parts.
 */
package com.selvovo.services.rest.model;

import com.selvovo.artifacts.schema.RepositoryFields;

import org.eclipse.jdt.annotation.Nullable;

public class RestRepository extends RestEntity {
	private RestConnector connector;
	private String id;
	private RestRepositorySettings repositorySettings;

	@Nullable
	public RestConnector getConnector() {
		return connector;
	}

	public void setConnector(@Nullable RestConnector connector) {
		this.connector = connector;
	}

	@Nullable
	public String getId() {
		return id;
	}

	public void setId(@Nullable String id) {
		this.id = id;
	}

	/**
	 * The attribute is cast to String, so a non-string value stored under this key makes the cast
	 * throw ClassCastException.
	 */
	public String getLabel() {
		return (String) getAttribute(RepositoryFields.LABEL.getIdentity());
	}

	public void setLabel(String label) {
		setAttribute(RepositoryFields.LABEL.getIdentity(), label);
	}

	public String getLocation() {
		return (String) getAttribute(RepositoryFields.LOCATION.getIdentity());
	}

	public void setLocation(String location) {
		setAttribute(RepositoryFields.LOCATION.getIdentity(), location);
	}

	public RestRepositorySettings getRepositorySettings() {
		return repositorySettings;
	}

	public void setRepositorySettings(RestRepositorySettings repositorySettings) {
		this.repositorySettings = repositorySettings;
	}

	public RestRepository copy() {
		RestRepository restRepository = new RestRepository();
		restRepository.setId(this.id);
		// The connector is the same object in both instances, while the settings get their own
		// copy below.
		restRepository.setConnector(this.connector);
		restRepository.setSchema(this.getSchema());
		// Attributes are set only when present; otherwise the new instance keeps its default.
		if (this.getAttributes() != null) {
			restRepository.setAttributes(this.getAttributesChecked());
		}
		if (repositorySettings != null) {
			restRepository.setRepositorySettings(repositorySettings.copy());
		}
		return restRepository;
	}
}
