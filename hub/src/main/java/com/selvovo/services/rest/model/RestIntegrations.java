/*
 * Wraps a list of integrations and presents a missing list as an empty one.
 */
package com.selvovo.services.rest.model;

import com.google.common.collect.ImmutableList;

import java.util.List;

public class RestIntegrations {

	private final List<RestIntegration> integrations;

	public RestIntegrations(List<RestIntegration> integrations) {
		this.integrations = integrations;
	}

	public List<RestIntegration> getIntegrations() {
		// A null list from the constructor is replaced here by an empty immutable list; a non-null
		// list is returned as the same instance.
		if (integrations == null) {
			return ImmutableList.of();
		}
		return integrations;
	}
}
