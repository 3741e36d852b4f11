package com.selvovo.services.rest.model;

import com.google.common.base.MoreObjects;

import java.util.List;

import org.eclipse.jdt.annotation.Nullable;

/**
 * Integration scenario whose member integrations are given in their minimal REST form, for
 * listings.
 */
public class RestMinimalIntegrationScenario {

	private String id;

	private String name;

	private String description;

	/**
	 * Always true, as on {@link RestMinimalIntegration}, so readers can tell the minimal form from
	 * the full one.
	 */
	private final boolean isMinimal = true;

	private List<RestMinimalIntegration> integrations;

	public void setId(@Nullable String id) {
		this.id = id;
	}

	public void setName(@Nullable String name) {
		this.name = name;
	}

	public void setDescription(@Nullable String description) {
		this.description = description;
	}

	/**
	 * The list is stored as given rather than copied, so later changes to the caller's list show
	 * up here too.
	 */
	public void setIntegrations(@Nullable List<RestMinimalIntegration> integrations) {
		this.integrations = integrations;
	}

	@Override
	public String toString() {
		// Prints every field except the constant isMinimal; the integrations print through each
		// element's own toString.
		return MoreObjects.toStringHelper(RestMinimalIntegrationScenario.class).add("id", id).add("name", name)
				.add("description", description).add("integrations", integrations).toString();
	}
}
