/*
 * Pushes the test-step changes of a Tosca test case to the server over REST. update() acts only
 * when the artifact's type is a test case and its TEST_STEPS field is among the changed fields. It
 * checks out the test case, deletes removed steps, then creates new steps and posts changed ones
 * while collecting every step id in its final order, and ends with a single reorder call. Check-in
 * runs in a finally block, so it happens even when one of the REST calls throws. All steps read
 * the same TestStepsDelta from the artifact delta and share the workspace id taken at
 * construction.
 */
package com.selvovo.connector.tricentis.tosca.crud.gateway;

import com.selvovo.artifacts.Artifact;
import com.selvovo.artifacts.ArtifactDelta;
import com.selvovo.artifacts.TestStepsDelta;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.types.testmanagement.TestStep;
import com.selvovo.artifacts.types.testmanagement.TestStepFields;
import com.selvovo.connector.tricentis.tosca.ToscaTypeEnum;
import com.selvovo.connector.tricentis.tosca.model.ToscaObject;
import com.selvovo.connector.tricentis.tosca.model.ToscaObjectBuilder;
import com.selvovo.connector.tricentis.tosca.schema.ToscaArtifactHandleSchema;
import com.selvovo.connector.tricentis.tosca.schema.ToscaArtifactSchemaScope;
import com.selvovo.connector.tricentis.tosca.schema.ToscaFieldTemplates;
import com.selvovo.connector.tricentis.tosca.schema.ToscaFields;

import java.util.ArrayList;
import java.util.List;

/**
 * Applies the TestStep changes of a Tosca test case.
 * This class has three responsibilities:
 * 1) Delete removed TestSteps,
 * 2) Create/update TestSteps as necessary, and
 * 3) Handle ordering
 */
public class ToscaTestStepGateway {

	private final ArtifactDelta artifactDelta;
	private final RestClient client;
	private final String workspace;
	private final ToscaGatewayCheckoutHelper checkoutHelper;

	public ToscaTestStepGateway(ArtifactDelta artifactDelta, RestClient client) {
		this.artifactDelta = artifactDelta;
		this.client = client;

		// The workspace id is read once here and goes into every REST path this gateway builds.
		workspace = artifactDelta.toArtifact().getAttributeChecked(ToscaFieldTemplates.WORKSPACE)
				.getId();
		checkoutHelper = new ToscaGatewayCheckoutHelper(client, workspace);
	}

	public void update() {
		if (!isTestCase() || !testStepsHaveChanged()) {
			return;
		}

		try {
			// The test case is checked out before any step is touched, and the finally block below
			// checks it back in.
			checkoutHelper.checkOutObject(artifactDelta.toArtifact().getAttributeChecked(
					ToscaArtifactHandleSchema.UNIQUE_ID));
			// Creation and update return the ids in the new step order, and the reorder call needs
			// that list, so the reorder has to come last.
			deleteTestSteps();
			List<String> newStepOrder = createAndUpdateSteps();
			reorderTestSteps(newStepOrder);
		} finally {
			checkoutHelper.checkInAll();
		}
	}

	private boolean isTestCase() {
		return ToscaTypeEnum.from(artifactDelta.toArtifact().getAttributeChecked(
				ToscaArtifactSchemaScope.TYPE).getId()) == ToscaTypeEnum.TEST_CASE;
	}

	private boolean testStepsHaveChanged() {
		return artifactDelta.getChangedFields().contains(ToscaFields.TEST_STEPS);
	}

	private void deleteTestSteps() {
		TestStepsDelta stepDelta = artifactDelta.getTestStepsDelta();

		for (TestStep stepToDelete : stepDelta.getRemovedValues()) {
			String id = stepToDelete.getAttributeChecked(TestStepFields.ID);
			client.createDelete("/{workspace}/object/{id}", workspace, id).execute(Void.class);
		}
	}

	private List<String> createAndUpdateSteps() {
		TestStepsDelta stepDelta = artifactDelta.getTestStepsDelta();

		List<String> newStepOrder = new ArrayList<String>();

		// Steps come in their new order, and each id is appended as it is handled, so the list
		// mirrors that order. Steps in getNewValues get a server-assigned id, and the others keep
		// their existing ID.
		for (TestStep step : stepDelta.getAllNewValues()) {
			String uniqueId;
			if (stepDelta.getNewValues().contains(step)) {
				uniqueId = createTestStep(artifactDelta.toArtifact(), step);
			} else {
				// Only steps listed as changed are posted. Unchanged steps are still recorded so
				// they keep their place in the ordering.
				updateTestStep(step);
				uniqueId = step.getAttributeChecked(TestStepFields.ID);
			}
			newStepOrder.add(uniqueId);
		}

		return newStepOrder;
	}

	private String createTestStep(Artifact artifact, TestStep testStep) {
		String artifactUniqueId = artifact.getAttributeChecked(ToscaFieldTemplates.UNIQUE_ID);

		// The server creates a manual test step under the test case and returns it as an array,
		// and the new step's id is taken from the first element.
		ToscaObject[] newStep = client
				.createGet("/{workspace}/object/{id}/task/CreateManualTestStep", workspace, artifactUniqueId)
				.execute(ToscaObject[].class).getPayload();

		ToscaObject testStepObject = new ToscaObjectBuilder(testStep).buildTestStep();
		String uniqueId = newStep[0].getUniqueId();
		// The POST below sends the step content under the id the server just assigned.
		testStepObject.setUniqueId(uniqueId);

		client.createPost("/{workspace}/object", workspace).execute(Void.class, testStepObject);
		return uniqueId;
	}

	private void updateTestStep(TestStep step) {
		TestStepsDelta stepDelta = artifactDelta.getTestStepsDelta();

		if (stepDelta.getChangedValues().contains(step)) {
			client.createPost("/{workspace}/object", workspace).execute(Void.class,
					new ToscaObjectBuilder(step).buildTestStep());
		}
	}

	private void reorderTestSteps(List<String> stepIds) {
		TestStepsDelta stepDelta = artifactDelta.getTestStepsDelta();
		// The first id is the anchor, and the rest are dropped after it. For ids [a, b, c], headId
		// is a and objsToDrop is "b,c", with InsertAfter=Yes.
		if (!stepDelta.getReorderedValues().isEmpty()) {
			String headStepId = stepIds.get(0);
			List<String> tailStepIds = stepIds.subList(1, stepIds.size());

			client.createGet("/{workspace}/object/{headId}/task/Reorder?objsToDrop={tailIds}&InsertAfter=Yes",
					workspace, headStepId, String.join(",", tailStepIds)).execute(Void.class);
		}
	}

}
