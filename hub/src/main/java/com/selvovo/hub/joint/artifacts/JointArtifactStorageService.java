/*
 * Stores, per integration, the joint artifacts that each source artifact links to. Callers can
 * list these links forward, or walk them in reverse with a visitor that can stop early.
 */
package com.selvovo.hub.joint.artifacts;

import com.selvovo.artifacts.ArtifactHandle;
import com.selvovo.hub.integration.Integration;

import java.util.List;

public interface JointArtifactStorageService {

	void store(Integration integration, ArtifactHandle sourceArtifactHandle,
			List<ArtifactHandle> jointArtifactHandles);

	List<ArtifactHandle> listJointsArtifacts(Integration integration, ArtifactHandle artifactHandle);

	/**
	 * Visits the source artifacts whose stored links include the given joint artifact handle, and
	 * stops as soon as the visitor returns false.
	 */
	void visitSourceArtifactsWithJoint(Integration integration, ArtifactHandle jointArtifactHandle, ArtifactHandleVisitor visitor);

	@FunctionalInterface
	interface ArtifactHandleVisitor {
		/**
		 * @param artifactHandle the visited {@link ArtifactHandle}.
		 * @return a boolean indicating if visiting shall continue.
		 */
		boolean visit(ArtifactHandle artifactHandle);
	}

}
