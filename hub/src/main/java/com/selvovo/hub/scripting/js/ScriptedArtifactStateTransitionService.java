package com.selvovo.hub.scripting.js;

import com.selvovo.artifacts.types.Transition;
import com.selvovo.artifacts.types.TransitionBuilder;
import com.selvovo.hub.mapping.statetransition.ArtifactStateTransitionContext;
import com.selvovo.hub.scripting.ScriptModel;

import java.util.List;
import java.util.Optional;

/**
 * Generates {@link Transition} objects for {@link ArtifactStateTransitionContext} objects based on a {@link ScriptModel}.
 */
public interface ScriptedArtifactStateTransitionService {

	/**
	 * Generates the next possible {@link TransitionBuilder} in a given {@link ArtifactStateTransitionContext}.
	 * 
	 * @param scriptModel
	 *            the {@link ScriptModel} controlling this transition. The type of the {@link ScriptModel} must be
	 *            {@link ScriptType#WORKFLOW}.
	 * @param transitionContext
	 *            the {@link ArtifactStateTransitionContext} to generate the next {@link TransitionBuilder} from.
	 * @param allowedNextStates
	 *            the {@link List} of allowed next state {@link Transition} rules from the Artifact's schema, used to
	 *            filter generated {@link Transition}s to those that are valid.
	 * @return the {@link TransitionBuilder} for the next {@link ArtifactStateTransitionContext} or
	 *         {@link Optional#empty()} if there are no more possible {@link ArtifactStateTransitionContext}.
	 * @throws NullPointerException
	 *             if {@code scriptModel} or {@code transitionContext} is {@code null}.
	 * @throws IllegalArgumentException
	 *             if the {@link ScriptType} of {@code scriptModel} is not {@link ScriptType#WORKFLOW}.
	 */
	Optional<TransitionBuilder> createNextTransition(final ScriptModel scriptModel,
			final ArtifactStateTransitionContext transitionContext, final List<Transition> allowedNextStates);

}
