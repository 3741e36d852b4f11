/*
 * Wraps a list of field metadata entries; getMetadata returns an immutable copy, or an empty
 * collection when the list was never set.
 */
package com.selvovo.connector.irise.model;

import com.google.common.collect.ImmutableList;

import java.util.Collection;
import java.util.List;

import org.eclipse.jdt.annotation.NonNull;

public class IRiseRequirementMetadata {
	private List<IRiseRequirementMetadatum> metadata;

	@NonNull
	public Collection<IRiseRequirementMetadatum> getMetadata() {
		if (this.metadata != null) {
			return ImmutableList.copyOf(metadata);
		} else {
			return ImmutableList.of();
		}
	}
}
