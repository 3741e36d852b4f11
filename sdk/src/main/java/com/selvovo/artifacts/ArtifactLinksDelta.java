package com.selvovo.artifacts;

import com.selvovo.artifacts.types.ArtifactLink;

import java.util.List;

import org.eclipse.jdt.annotation.Nullable;

/**
 * The artifact links added to and removed from a field.
 */
public class ArtifactLinksDelta extends ListDelta<ArtifactLink> {

	/**
	 * Old values are null when there is no original artifact.
	 */
	public ArtifactLinksDelta(List<ArtifactLink> newValues, @Nullable List<ArtifactLink> oldValues) {
		super(newValues, oldValues);
	}
}
