/*
 * Retrieves a TestRail test as an artifact. The inherited createPopulatedWorkingCopy fills the
 * standard fields from one get_{type} call, and this class then adds the test's run ID and run
 * name as synthetic fields. The parent-test field gets a fixed marker. The project is found by
 * walking from run to suite to project with extra GET calls.
 */
package com.selvovo.connector.gurock.testrail.crud;

import com.google.inject.Inject;
import com.selvovo.artifacts.Artifact;
import com.selvovo.artifacts.ArtifactHandle;
import com.selvovo.artifacts.ArtifactSchemaScope;
import com.selvovo.artifacts.ArtifactWorkingCopy;
import com.selvovo.artifacts.exceptions.ArtifactNotFoundException;
import com.selvovo.artifacts.spi.ArtifactOptionsProvider;
import com.selvovo.artifacts.spi.conditional.ConditionalOperation;
import com.selvovo.artifacts.spi.conversion.ToEntityValueConversion;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.gurock.testrail.model.TestRailItem;
import com.selvovo.connector.gurock.testrail.predicate.TestRailIsTestPredicate;
import com.selvovo.connector.gurock.testrail.schema.TestRailArtifactHandleSchema;
import com.selvovo.connector.gurock.testrail.schema.TestRailArtifactSchemaScope;
import com.selvovo.connector.gurock.testrail.schema.TestRailFieldTemplates;
import com.selvovo.connector.gurock.testrail.schema.TestRailTestArtifactSchema;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@ConditionalOperation(TestRailIsTestPredicate.class)
public class TestRailRetrieveTestArtifactOperation extends TestRailAbstractRetrieveArtifactOperation {

	/**
	 * Used only to turn the looked-up project ID into the project's option value.
	 */
	@Inject
	private ArtifactOptionsProvider optionsProvider;

	private static final Logger LOGGER = LoggerFactory.getLogger(TestRailRetrieveTestArtifactOperation.class);

	@Override
	protected Artifact retrieveArtifact(ArtifactHandle handle) throws ArtifactNotFoundException {

		// No argument array is passed, so the client fills the {#$type} and {#id} placeholders
		// without one.
		TestRailItem retrievedItem = restClient.doGet("get_{#$type}/{#id}", TestRailItem.class);
		ArtifactWorkingCopy workingCopy = createPopulatedWorkingCopy(handle, retrievedItem);
		// Must run after the working copy is populated, because it writes extra attributes onto
		// it.
		addSyntheticTestRunFields(workingCopy, retrievedItem);
		return workingCopy.toArtifact();

	}

	private void addSyntheticTestRunFields(ArtifactWorkingCopy workingCopy, TestRailItem retrievedItem) {
		String runId = retrievedItem.getAttribute("run_id");
		// A test without run_id gets no run fields. The warning logs the test's ID and retrieval
		// still completes.
		if (runId == null) {
			LOGGER.warn("run_id was null for TestRail Test {}",
					workingCopy.getAttribute(TestRailArtifactHandleSchema.ID));
		} else {
			setTestRunFields(workingCopy, runId);
		}
	}

	private void setTestRunFields(ArtifactWorkingCopy workingCopy, String runId) {
		// Each run field is set only when the field profile asks for it. The extra get_run call
		// for the name is skipped unless TEST_RUN_NAME is requested.
		if (fieldProfile.shouldRetrieve(TestRailTestArtifactSchema.TEST_RUN_ID)) {
			workingCopy.setAttribute(TestRailTestArtifactSchema.TEST_RUN_ID, runId);
		}

		if (fieldProfile.shouldRetrieve(TestRailTestArtifactSchema.TEST_RUN_NAME)) {
			workingCopy.setAttribute(TestRailTestArtifactSchema.TEST_RUN_NAME, getTestRunName(runId));
		}
	}

	private String getTestRunName(String runId) {
		// Fetches the run by ID and returns its name attribute.
		TestRailItem retrievedItem = restClient.createGet("get_run/{id}", new Object[] { runId })
				.execute(TestRailItem.class).getPayload();
		return retrievedItem.getAttribute("name");
	}

	@Override
	protected void setParentTestId(ArtifactWorkingCopy workingCopy, TestRailItem retrievedItem) {
		// A test has no parent test to point to, so the field holds the literal NotApplicable
		// instead of staying empty.
		workingCopy.setAttribute(TestRailFieldTemplates.PARENT_TEST_ID, "NotApplicable");

	}

	/*
	 * Looks up the Project via the Run and Suite this Test belongs to
	 */
	@Override
	protected ValueWithLabel retrieveProjectValue(TestRailItem retrievedItem, ArtifactSchemaScope scope) {
		String runId = retrievedItem.getAttribute("run_id");
		// This is a chain of two lookups: the run gives suite_id, then the suite gives project_id.
		// For run 5 in suite 9 of project 2, get_run/5 and then get_suite/9 yield 2.
		String suiteId = (restClient.createGet("get_run/{runId}", new Object[] { runId }).execute(TestRailItem.class))
				.getPayload().getAttribute("suite_id");
		String projectId = (restClient.createGet("get_suite/{suiteId}", new Object[] { suiteId })
				.execute(TestRailItem.class)).getPayload().getAttribute("project_id");
		return optionsProvider.getOptions(scope, TestRailArtifactSchemaScope.PROJECT).getOrCreateById(projectId);
	}

	@Override
	/*
	 * Attachments are not retrieved for TestRail Tests, so this method does nothing
	 */
	protected void retrieveAttachments(ToEntityValueConversion conversion, TestRailItem item) {
	}
}
