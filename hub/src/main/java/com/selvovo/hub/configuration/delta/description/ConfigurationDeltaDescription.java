/*
 * Holds the per-element delta descriptions produced for one configuration delta, as an immutable
 * list fixed at construction.
 */
package com.selvovo.hub.configuration.delta.description;

import com.google.common.collect.ImmutableList;

import java.util.List;

import lombok.NonNull;

/**
 * Describes a {@link ConfigurationDelta} for display, etc.
 */
public class ConfigurationDeltaDescription {

	private final List<ConfigurationElementDeltaDescription> elementDeltaDescriptions;

	public ConfigurationDeltaDescription(@NonNull List<ConfigurationElementDeltaDescription> elementDeltaDescriptions) {
		// Copying into an immutable list keeps later changes to the caller's list out of this
		// object, and Guava's copyOf rejects null entries.
		this.elementDeltaDescriptions = ImmutableList.copyOf(elementDeltaDescriptions);
	}

	public List<ConfigurationElementDeltaDescription> getElementDeltaDescriptions() {
		return elementDeltaDescriptions;
	}

}
