/*
 * Offers exactly one state transition for an artifact, chosen from its current GitLab state
 * attribute. listTransitions reads that state and getAvailableTransitions picks the branch. A
 * state id of "opened" or "reopened" yields a single "close" transition, and any other state id
 * yields a single "reopen" transition. Both transitions are built on a builder whose id and label
 * are mapped through the two static fields.
 */
package com.selvovo.connector.gitlab.issues.crud;

import com.google.common.collect.ImmutableList;
import com.selvovo.artifacts.Artifact;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.TransitionFields;
import com.selvovo.artifacts.spi.schema.Fields;
import com.selvovo.artifacts.spi.transition.ListArtifactTransitionsOperation;
import com.selvovo.artifacts.types.Transition;
import com.selvovo.artifacts.types.TransitionBuilder;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.gitlab.issues.schema.GitLabFields;

import java.util.List;

import org.eclipse.jdt.annotation.Nullable;

public class GitLabListTransitionsOperation extends ListArtifactTransitionsOperation {
	/**
	 * Carries the transition id, either "close" or "reopen", into the framework's transition ID
	 * field.
	 */
	public static final Field<String> STATE_ID = Fields.newStringField().mapsTo(TransitionFields.ID).required().readOnly()
			.create();
	/**
	 * Carries the display label, "Close" or "Reopen", into the transition LABEL field.
	 */
	public static final Field<String> STATE_LABEL = Fields.newStringField().mapsTo(TransitionFields.LABEL).required()
			.readOnly().create();

	@Override
	@Nullable
	protected List<Transition> listTransitions(Artifact artifact) {
		ValueWithLabel currentState = artifact.getAttributeChecked(GitLabFields.STATE);
		return getAvailableTransitions(currentState);
	}

	private List<Transition> getAvailableTransitions(ValueWithLabel currentState) {
		TransitionBuilder stateTransitionBuilder = newTransitionBuilder(STATE_ID, STATE_LABEL);

		// For example, a state id of "closed" fails both checks and falls through to the reopen
		// transition.
		if ("opened".equals(currentState.getId()) || "reopened".equals(currentState.getId())) {
			// The list is immutable and holds exactly one transition.
			return ImmutableList.of(createCloseTransition(stateTransitionBuilder));
		}
		return ImmutableList.of(createReopenTransition(stateTransitionBuilder));

	}

	private Transition createCloseTransition(TransitionBuilder builder) {
		return builder.setId("close").setLabel("Close").create(); // FIXME
		// translate
	}

	private Transition createReopenTransition(TransitionBuilder builder) {
		return builder.setId("reopen").setLabel("Reopen").create(); // FIXME
		// translate
	}

}
