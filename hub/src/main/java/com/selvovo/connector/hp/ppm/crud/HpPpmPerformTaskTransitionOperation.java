/*
 * Performs a transition on a task artifact, one that the HpPpmIsTaskType condition admits, through
 * the SOAP ProjectService. The artifact's ID attribute is converted to a Long task id, and the
 * transition's TRANSITION_ID is converted to the new status string. Both are then sent in an
 * UpdateTaskStatusRequest.
 */
package com.selvovo.connector.hp.ppm.crud;

import com.selvovo.artifacts.ArtifactHandle;
import com.selvovo.artifacts.annotations.Blocking;
import com.selvovo.artifacts.soap.SoapClient;
import com.selvovo.artifacts.spi.conditional.ConditionalOperation;
import com.selvovo.artifacts.spi.conversion.Conversions;
import com.selvovo.artifacts.spi.transition.PerformArtifactTransitionOperation;
import com.selvovo.artifacts.types.Transition;
import com.selvovo.artifacts.types.TransitionDelta;
import com.selvovo.connector.hp.ppm.condition.HpPpmIsTaskType;
import com.selvovo.connector.hp.ppm.model.soap.UpdateTaskStatusRequest;
import com.selvovo.connector.hp.ppm.model.soap.UpdateTaskStatusResponse;
import com.selvovo.connector.hp.ppm.schema.HpPpmFields;

import javax.inject.Inject;

@ConditionalOperation(HpPpmIsTaskType.class)
public class HpPpmPerformTaskTransitionOperation extends PerformArtifactTransitionOperation {

	@Inject
	private SoapClient client;

	@Inject
	private Conversions conversions;

	@Override
	@Blocking
	protected void performTransition(ArtifactHandle artifactHandle, TransitionDelta transitionDelta) {
		Transition transition = transitionDelta.toTransition();
		Long taskId = conversions.forEntity(artifactHandle).convertValueOf(HpPpmFields.ID).to(Long.class);
		String newStatus = conversions.forEntity(transition).convertValueOf(HpPpmFields.TRANSITION_ID).to(
				String.class);
		UpdateTaskStatusRequest request = new UpdateTaskStatusRequest(taskId, newStatus);

		// The returned response is discarded, so the only sign of success is that the call does
		// not throw.
		client.doCall("ProjectService", UpdateTaskStatusResponse.class, request);
	}
}
