/*
 * Immutable list of restricted connector names, required to be non-empty. It is used as the value
 * type of a licensed feature.
 */
package com.selvovo.hub.repository.license;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;

import java.util.List;

public class ConnectorRestrictions {

	private final List<String> restrictedConnectors;

	public ConnectorRestrictions(List<String> restrictedConnectors) {
		// The Guava copy also throws NullPointerException for null entries.
		this.restrictedConnectors = ImmutableList.copyOf(Preconditions.checkNotNull(restrictedConnectors,
				"must provide restrictedConnectors"));
		// Runs after copying; an empty list throws IllegalArgumentException.
		Preconditions.checkArgument(!restrictedConnectors.isEmpty(), "restrictedConnectors must not be empty");
	}

	public List<String> getRestrictedConnectors() {
		return restrictedConnectors;
	}
}
