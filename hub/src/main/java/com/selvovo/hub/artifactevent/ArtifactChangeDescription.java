/*
 * Immutable holder for the per-field changes of one artifact, built only through create, which
 * calls the private constructor.
 */
package com.selvovo.hub.artifactevent;

import static com.google.common.base.MoreObjects.toStringHelper;
import static com.google.common.base.Preconditions.checkNotNull;
import static com.google.common.collect.ImmutableList.copyOf;

import java.util.List;

public class ArtifactChangeDescription {

	private final List<ChangeDescription> fieldChanges;

	public static ArtifactChangeDescription create(List<ChangeDescription> fieldChanges) {
		return new ArtifactChangeDescription(fieldChanges);
	}

	public List<ChangeDescription> getFieldChanges() {
		return fieldChanges;
	}

	@Override
	public String toString() {
		return toStringHelper(ArtifactChangeDescription.class).add("fieldChanges", fieldChanges).toString();
	}

	private ArtifactChangeDescription(List<ChangeDescription> fieldChanges) {
		// Copied into an ImmutableList, so later edits to the caller's list do not show here, and
		// a null element makes construction fail.
		this.fieldChanges = copyOf(checkNotNull(fieldChanges, "Must provide fieldChanges"));
	}
}
