package com.selvovo.artifacts.schema;

import com.google.common.collect.ImmutableSet;
import com.selvovo.artifacts.types.ArtifactLink;

import java.util.List;

/**
 * The field semantics known to all connectors.
 */
public final class StandardFieldSemantics {

	/** A multi-value artifact link field holding the children of the artifact. */
	public static final FieldSemantics CHILD_ARTIFACTS = new FieldSemantics("child-artifacts", "Child Artifacts",
			ImmutableSet.of(List.class), ImmutableSet.of(ArtifactLink.class));

	/** A field whose value restricts who may see the entity. */
	public static final FieldSemantics RESTRICTED_VISIBILITY = new FieldSemantics("restricted-visibility",
			"Restricted Visibility", ImmutableSet.of(Long.class, Boolean.class, String.class), ImmutableSet.of());

	/**
	 * Private so that the class is never instantiated and only holds its constants.
	 */
	private StandardFieldSemantics() {
	}
}
