package com.selvovo.services.artifact;

import com.selvovo.artifacts.ArtifactHandle;

/**
 * Return false from accept to stop the walk early.
 */
public abstract class ArtifactHandleVisitor {

	/**
	 * @param artifactHandle
	 * @return true if this should continue visiting, false if not
	 */
	public abstract boolean accept(ArtifactHandle artifactHandle);
}
