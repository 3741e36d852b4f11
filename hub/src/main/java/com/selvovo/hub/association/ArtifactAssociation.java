/*
 * Immutable link from one artifact handle to an associated handle, with a flag saying whether the
 * associated side is unmigrated. Both handles are checked for null when built, so the getters
 * never return null.
 */
package com.selvovo.hub.association;

import com.google.common.base.Preconditions;
import com.selvovo.artifacts.ArtifactHandle;

/**
 * An artifact association
 * 
 * 
 */
public class ArtifactAssociation {

	private final ArtifactHandle artifactHandle;
	private final ArtifactHandle associatedHandle;
	private final boolean associatedHandleUnmigrated;

	public ArtifactAssociation(ArtifactHandle artifactHandle, ArtifactHandle associatedHandle,
			boolean associatedHandleUnmigrated) {
		// Guava's checkNotNull throws NullPointerException with the given message when a handle is
		// null; the boolean flag needs no check.
		this.artifactHandle = Preconditions.checkNotNull(artifactHandle, "must provide handle");
		this.associatedHandle = Preconditions.checkNotNull(associatedHandle, "must provide associatedHandle");
		this.associatedHandleUnmigrated = associatedHandleUnmigrated;
	}

	public ArtifactHandle getArtifactHandle() {
		return artifactHandle;
	}

	public ArtifactHandle getAssociatedHandle() {
		return associatedHandle;
	}

	public boolean isAssociatedHandleUnmigrated() {
		return associatedHandleUnmigrated;
	}

}
