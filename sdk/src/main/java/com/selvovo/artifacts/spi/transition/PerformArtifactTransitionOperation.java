package com.selvovo.artifacts.spi.transition;

import com.selvovo.artifacts.ArtifactHandle;
import com.selvovo.artifacts.spi.artifact.ArtifactOperationSupport;
import com.selvovo.artifacts.types.TransitionDelta;

/**
 * Moves the artifact of a handle along a transition, with the transition's field values.
 */
public abstract class PerformArtifactTransitionOperation extends ArtifactOperationSupport {

	/**
	 * Applies the transition and its field values to the artifact the handle names; failures can
	 * only surface as exceptions.
	 */
	protected abstract void performTransition(ArtifactHandle handle, TransitionDelta transition);

	/**
	 * Called by the runtime.
	 */
	public void execute(ArtifactHandle handle, TransitionDelta transition) {
		performTransition(handle, transition);
	}
}
