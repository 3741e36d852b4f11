/*
 * Performs a workflow transition on any artifact that the HpPpmIsNotTaskType condition admits. The
 * transition delta is turned into a Transition, and the request's available actions are read. The
 * action whose result value equals the transition id is chosen, and its identifiers are posted to
 * the workflow execution endpoint. An HpPpmNoTransitionsException raised while doing this is
 * rethrown as a ConnectorException that names the transition label and the artifact's display
 * string.
 */
package com.selvovo.connector.hp.ppm.crud;

import com.selvovo.artifacts.ArtifactHandle;
import com.selvovo.artifacts.annotations.Blocking;
import com.selvovo.artifacts.exceptions.ConnectorException;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.spi.conditional.ConditionalOperation;
import com.selvovo.artifacts.spi.transition.PerformArtifactTransitionOperation;
import com.selvovo.artifacts.types.Transition;
import com.selvovo.artifacts.types.TransitionDelta;
import com.selvovo.connector.hp.ppm.condition.HpPpmIsNotTaskType;
import com.selvovo.connector.hp.ppm.model.rest.HpPpmActions;
import com.selvovo.connector.hp.ppm.model.rest.HpPpmRequest;
import com.selvovo.connector.hp.ppm.model.rest.HpPpmWorkflowAction;
import com.selvovo.connector.hp.ppm.rest.HpPpmNoTransitionsException;

import java.util.List;

import javax.inject.Inject;

@ConditionalOperation(HpPpmIsNotTaskType.class)
public class HpPpmPerformRequestTransitionOperation extends PerformArtifactTransitionOperation {

	@Inject
	private RestClient restClient;

	@Override
	@Blocking
	protected void performTransition(ArtifactHandle artifactHandle, TransitionDelta transitionDelta) {
		Transition transition = transitionDelta.toTransition();
		try {
			performTransition(transition);
		} catch (HpPpmNoTransitionsException e) {
			String message = "No valid " + transition.getLabel() + " transition found for "
					+ artifactHandle.getDisplayString();
			throw new ConnectorException(message, e);
		}
	}

	/*
	 * The mobile endpoint returns the list of actions available for a request. The action matching the requested
	 * transition is looked up there and its stepTransactionId, wfEvent, resultValue, validationId, workflow step id and
	 * request id are sent back to execute the workflow.
	 */
	private void performTransition(Transition transition) {
		List<HpPpmActions> actions = restClient.createGet("dm/requests/{#$id}/mobile").execute(HpPpmRequest.class)
				.getPayload().getActionNames();
		// Only the first action whose result value equals the transition id is used, even if
		// several actions share that value.
		HpPpmActions currentAction = actions.stream()
				.filter(a -> a.getResultValue().equals(transition.getId())).findFirst()
				.get();
		String stepTransactionId = currentAction.getStepTransactionId();
		String wfEvent = currentAction.getWfEvent();
		String resultValue = currentAction.getResultValue();
		String validationId = currentAction.getValidationId();
		String workFlowStepId = currentAction.getWorkFlowStepId();
		String requestId = currentAction.getRequestId();
		HpPpmWorkflowAction action = new HpPpmWorkflowAction(stepTransactionId, wfEvent, resultValue, validationId,
				workFlowStepId, requestId);
		// Execution uses the /itg/rest2 base path instead of the client's default path, which the
		// GET above used, and no response body is expected.
		restClient.withBasePath("/itg/rest2").createPost("/dm/requests/action/executeWorkflow").execute(Void.class,
				action);
	}
}
