/*
 * Lists the workflow actions available on a request as transitions, for artifacts that
 * HpPpmIsNotTaskType accepts. It reads the action names from the request's mobile REST view. Each
 * action's name becomes the transition label, and its result value becomes the transition id.
 */
package com.selvovo.connector.hp.ppm.options;

import com.selvovo.artifacts.Artifact;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.spi.conditional.ConditionalOperation;
import com.selvovo.artifacts.spi.transition.ListArtifactTransitionsOperation;
import com.selvovo.artifacts.types.Transition;
import com.selvovo.artifacts.types.TransitionBuilder;
import com.selvovo.connector.hp.ppm.condition.HpPpmIsNotTaskType;
import com.selvovo.connector.hp.ppm.model.rest.HpPpmActions;
import com.selvovo.connector.hp.ppm.model.rest.HpPpmRequest;
import com.selvovo.connector.hp.ppm.rest.HpPpmNoTransitionsException;
import com.selvovo.connector.hp.ppm.schema.HpPpmRequestTransitionFields;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.inject.Inject;

import org.eclipse.jdt.annotation.Nullable;

@ConditionalOperation(HpPpmIsNotTaskType.class)
public class HpPpmListRequestTransitionsOperation extends ListArtifactTransitionsOperation {
	@Inject
	private RestClient restClient;

	@Nullable
	@Override
	protected List<Transition> listTransitions(Artifact input) {
		try {
			// The payload is read as an HpPpmRequest, and its action list is turned into
			// transitions in the order the server sent them.
			List<HpPpmActions> actions = restClient.createGet("dm/requests/{#$id}/mobile")
					.execute(HpPpmRequest.class).getPayload().getActionNames();
			List<Transition> transitions = new ArrayList<>();

			for (HpPpmActions action : actions) {
				transitions.add(createTransition(action));
			}
			return transitions;
		} catch (HpPpmNoTransitionsException e) {
			return Collections.emptyList();
		}
	}

	private Transition createTransition(HpPpmActions action) {
		// Each transition is built on the action-name and result-value transition fields, so these
		// two fields describe what is chosen.
		TransitionBuilder transitionBuilder = newTransitionBuilder(HpPpmRequestTransitionFields.ACTION_NAME,
				HpPpmRequestTransitionFields.RESULT_VALUE);
		transitionBuilder.setLabel(action.getActionName());
		transitionBuilder.setId(action.getResultValue());
		return transitionBuilder.create();
	}
}
