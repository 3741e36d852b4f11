/*
 * Mutable description of a connector: its kind, label, branding path, licence flag, authenticators
 * with a default, repository categories and any unsatisfied requirements. Instances come either
 * populated by the seven-argument constructor or empty from the no-argument one. Afterwards only
 * kind, label and the unsatisfied requirements can be changed, through their setters.
 */
package com.selvovo.services.rest.model;

import com.google.common.collect.ImmutableList;

import java.util.List;

import org.eclipse.jdt.annotation.Nullable;

public class RestConnector {
	private String kind;
	private String label;
	private String brandingPath;
	private boolean licensed;
	private List<RestConnectorRequirement> unsatisfiedRequirements;
	private List<RestOption> authenticators;
	private RestOption defaultAuthenticator;
	private List<RestRepositoryCategory> repositoryCategories;

	public RestConnector(String kind, String label, String brandingPath, boolean licensed,
			List<RestOption> authenticators, RestOption defaultAuthenticator,
			List<RestRepositoryCategory> repositoryCategories) {
		super();
		this.kind = kind;
		this.label = label;
		this.brandingPath = brandingPath;
		this.licensed = licensed;
		// The authenticator list is copied into an ImmutableList, so a null list or a null entry
		// throws here.
		this.authenticators = ImmutableList.copyOf(authenticators);
		this.defaultAuthenticator = defaultAuthenticator;
		this.repositoryCategories = repositoryCategories;
	}

	/**
	 * Leaves every reference field null and licensed false until the setters run.
	 */
	public RestConnector() {
	}

	@Nullable
	public String getKind() {
		return kind;
	}

	public boolean isLicensed() {
		return licensed;
	}

	public void setKind(@Nullable String kind) {
		this.kind = kind;
	}

	@Nullable
	public String getLabel() {
		return label;
	}

	public void setLabel(@Nullable String label) {
		this.label = label;
	}

	@Nullable
	public String getBrandingPath() {
		return brandingPath;
	}

	@Nullable
	public List<RestConnectorRequirement> getUnsatisfiedRequirements() {
		return unsatisfiedRequirements;
	}

	/**
	 * A null list or null entry is rejected by ImmutableList.copyOf; unsatisfiedRequirements stays
	 * null if this setter is never called, since no constructor sets it.
	 */
	public void setUnsatisfiedRequirements(List<RestConnectorRequirement> unsatisfiedRequirements) {
		this.unsatisfiedRequirements = ImmutableList.copyOf(unsatisfiedRequirements);
	}

	@Nullable
	public List<RestOption> getAuthenticators() {
		return authenticators;
	}

	@Nullable
	public RestOption getDefaultAuthenticator() {
		return defaultAuthenticator;
	}

	public List<RestRepositoryCategory> getRepositoryCategories() {
		return repositoryCategories;
	}
}
