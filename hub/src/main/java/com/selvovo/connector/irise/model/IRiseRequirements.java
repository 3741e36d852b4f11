/*
 * Wraps a list of requirements; getRequirements returns an immutable copy, or an empty collection
 * when the list was never set.
 */
package com.selvovo.connector.irise.model;

import com.google.common.collect.ImmutableList;

import java.util.Collection;
import java.util.List;

import org.eclipse.jdt.annotation.NonNull;

public class IRiseRequirements {
	private List<IRiseRequirement> requirements;

	@NonNull
	public Collection<IRiseRequirement> getRequirements() {
		if (this.requirements != null) {
			return ImmutableList.copyOf(this.requirements);
		} else {
			return ImmutableList.of();
		}
	}
}
