package com.selvovo.services.rest.model;

import com.google.common.base.MoreObjects;

import java.util.List;

import org.eclipse.jdt.annotation.Nullable;

/**
 * Integration scenario with its member integrations in full REST form. Every field starts null.
 */
public class RestIntegrationScenario {

	private String id;

	private String name;

	private String description;

	/**
	 * The members in full REST form, not only their ids; null until set.
	 */
	private List<RestIntegration> integrations;

	@Nullable
	public String getId() {
		return id;
	}

	public void setId(@Nullable String id) {
		this.id = id;
	}

	@Nullable
	public String getName() {
		return name;
	}

	public void setName(@Nullable String name) {
		this.name = name;
	}

	@Nullable
	public String getDescription() {
		return description;
	}

	public void setDescription(@Nullable String description) {
		this.description = description;
	}

	/**
	 * Kept by reference, not copied.
	 */
	@Nullable
	public List<RestIntegration> getIntegrations() {
		return integrations;
	}

	public void setIntegrations(@Nullable List<RestIntegration> integrations) {
		this.integrations = integrations;
	}

	@Override
	public String toString() {
		// Includes the whole integrations list, so the string grows with each member's own
		// toString.
		return MoreObjects.toStringHelper(RestIntegrationScenario.class).add("id", id).add("name", name)
				.add("description", description).add("integrations", integrations).toString();
	}

}
