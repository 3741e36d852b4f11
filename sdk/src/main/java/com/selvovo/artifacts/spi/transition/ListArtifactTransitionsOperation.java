package com.selvovo.artifacts.spi.transition;

import com.google.common.collect.ImmutableList;
import com.selvovo.artifacts.Artifact;
import com.selvovo.artifacts.types.Transition;

import java.util.List;

import org.eclipse.jdt.annotation.Nullable;

/**
 * Lists the transitions that an artifact can take from its current state.
 */
public abstract class ListArtifactTransitionsOperation extends TransitionOperationSupport {

	/**
	 * The transitions available to the artifact; null is answered as none.
	 */
	protected abstract @Nullable List<Transition> listTransitions(Artifact artifact);

	/**
	 * Called by the runtime.
	 */
	public List<Transition> execute(Artifact artifact) {
		List<Transition> transitions = listTransitions(artifact);
		// Null becomes an empty immutable list, so callers never get null; a non-null list is
		// passed on as it is.
		return transitions == null ? ImmutableList.of() : transitions;
	}
}
