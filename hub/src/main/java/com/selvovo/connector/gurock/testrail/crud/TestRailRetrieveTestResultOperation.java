/*
 * Retrieves one TestRail test result as an artifact. The result is not fetched by its own ID.
 * Instead, every page of results for the owning test is loaded, and the result whose ID matches
 * the handle is picked. Population and a readable summary follow. The project is found through
 * test, run and suite. Attachments are listed for the whole test and narrowed to the ones this
 * result names.
 */
package com.selvovo.connector.gurock.testrail.crud;

import com.google.common.primitives.Longs;
import com.google.inject.Inject;
import com.selvovo.artifacts.Artifact;
import com.selvovo.artifacts.ArtifactHandle;
import com.selvovo.artifacts.ArtifactSchemaScope;
import com.selvovo.artifacts.ArtifactWorkingCopy;
import com.selvovo.artifacts.exceptions.ArtifactNotFoundException;
import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.spi.ArtifactOptionsProvider;
import com.selvovo.artifacts.spi.conditional.ConditionalOperation;
import com.selvovo.artifacts.spi.conversion.ToEntityValueConversion;
import com.selvovo.artifacts.types.Dates;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.gurock.testrail.model.TestRailAttachment;
import com.selvovo.connector.gurock.testrail.model.TestRailItem;
import com.selvovo.connector.gurock.testrail.model.TestRailListItemsResponse;
import com.selvovo.connector.gurock.testrail.options.TestRailPaginationStrategy;
import com.selvovo.connector.gurock.testrail.predicate.TestRailIsTestResultPredicate;
import com.selvovo.connector.gurock.testrail.schema.TestRailArtifactHandleSchema;
import com.selvovo.connector.gurock.testrail.schema.TestRailArtifactSchemaScope;
import com.selvovo.connector.gurock.testrail.schema.TestRailFieldTemplates;
import com.selvovo.connector.gurock.testrail.schema.TestRailTestResultArtifactSchema;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

@ConditionalOperation(TestRailIsTestResultPredicate.class)
public class TestRailRetrieveTestResultOperation extends TestRailAbstractRetrieveArtifactOperation {

	@Inject
	private ArtifactOptionsProvider optionsProvider;

	@Override
	protected Artifact retrieveArtifact(ArtifactHandle handle) throws ArtifactNotFoundException {

		TestRailItem testResult = getTestResultForTest(handle);
		ArtifactWorkingCopy workingCopy = createPopulatedWorkingCopy(handle, testResult);
		// Runs after population, since it writes onto the populated working copy.
		setSummary(workingCopy, testResult);
		return workingCopy.toArtifact();
	}

	private void setSummary(ArtifactWorkingCopy workingCopy, TestRailItem testResult) {
		String testId = testResult.getAttribute(TestRailTestResultArtifactSchema.TEST.getIdentity());
		// created_on is multiplied by 1000 to give the milliseconds that Date expects, so 90
		// becomes 90000.
		long creationTimestamp = Longs
				.tryParse(testResult.getAttribute(TestRailTestResultArtifactSchema.CREATED_ON.getIdentity()));

		String creationDate = Dates.newDatesBuilder().withFormatPattern("yyyy-MM-dd HH:mm:ss").create()
				.format(new Date(creationTimestamp * 1000));

		// For test_id 42 the summary reads "Test Result created on <formatted date> (UTC) for Test
		// 42".
		String summary = "Test Result created on " + creationDate + " (UTC) for Test " + testId;

		workingCopy.setAttribute(TestRailTestResultArtifactSchema.SUMMARY, summary);
	}

	private TestRailItem getTestResultForTest(ArtifactHandle handle) {
		// doGetPaged returns all pages as a list before the scan below. Every result of the test
		// is fetched even when the match is on the first page.
		TestRailPaginationStrategy<TestRailListItemsResponse> paginationStrategy = new TestRailPaginationStrategy<TestRailListItemsResponse>();
		List<TestRailListItemsResponse> resultsForTest = restClient.doGetPaged("get_results/{#$test_id}",
				TestRailListItemsResponse.class, paginationStrategy);

		// Returns the first item whose ID equals the handle's ID, scanning pages in order.
		for (TestRailListItemsResponse response : resultsForTest) {
			for (TestRailItem item : response.getItems()) {
				if (hasSameId(handle, item)) {
					return item;
				}
			}
		}
		// Reached when no page holds a matching ID, including when the test has no results. The
		// message names the parent test and the requested result ID.
		throw new ArtifactNotFoundException(MessageFormat.format(
				"Could not find Test Result for Test {0} with ID {1}",
				handle.getAttributeChecked(TestRailArtifactHandleSchema.PARENT_TEST_ID),
				handle.getAttributeChecked(TestRailArtifactHandleSchema.ID)));
	}

	private boolean hasSameId(ArtifactHandle handle, TestRailItem item) {
		// Uses equals, so the item's ID must exactly match the handle's ID value.
		return item.getAttribute(TestRailTestResultArtifactSchema.ID.getIdentity())
				.equals(handle.getAttributeChecked(TestRailArtifactHandleSchema.ID));
	}

	@Override
	protected void setParentTestId(ArtifactWorkingCopy workingCopy, TestRailItem retrievedItem) {
		// The result's test_id becomes its parent test ID, which links the result to its test.
		workingCopy.setAttribute(TestRailFieldTemplates.PARENT_TEST_ID,
				retrievedItem.getAttribute("test_id"));
	}

	/*
	 * Looks up the Project via the Test, Run and Suite this test result belongs to
	 */
	@Override
	protected ValueWithLabel retrieveProjectValue(TestRailItem retrievedItem, ArtifactSchemaScope scope) {
		String testId = retrievedItem.getAttribute("test_id");
		// This chains three GET calls: test to run_id, run to suite_id, suite to project_id. For
		// test 11 in run 5, suite 9, project 2, it resolves to 2.
		String runId = (restClient.createGet("get_test/{testId}", new Object[] { testId }).execute(TestRailItem.class))
				.getPayload().getAttribute("run_id");
		String suiteId = (restClient.createGet("get_run/{runId}", new Object[] { runId }).execute(TestRailItem.class))
				.getPayload().getAttribute("suite_id");
		String projectId = (restClient.createGet("get_suite/{suiteId}", new Object[] { suiteId })
				.execute(TestRailItem.class)).getPayload().getAttribute("project_id");
		return optionsProvider.getOptions(scope, TestRailArtifactSchemaScope.PROJECT).getOrCreateById(projectId);
	}

	@Override
	protected void retrieveAttachments(ToEntityValueConversion conversion, TestRailItem item) {
		// Skipped with no REST call unless the field profile requests ATTACHMENTS.
		if (fieldProfile.shouldRetrieve(ArtifactFields.ATTACHMENTS)) {
			// Attachments are listed per test, so this returns those of every result of the test.
			// convertAttachments keeps only this result's.
			TestRailAttachment[] attachments = restClient.doGet("get_attachments_for_test/{#$test_id}",
					TestRailAttachment[].class);
			convertAttachments(conversion, item, attachments);
		}
	}

	private void convertAttachments(ToEntityValueConversion conversion, TestRailItem item,
			TestRailAttachment[] attachments) {
		// If the test has attachments A1, A2 and A3 and this result's attachment_ids is [A2], only
		// A2 is kept.
		List<TestRailAttachment> relevantAttachments = new ArrayList<TestRailAttachment>();
		for (TestRailAttachment attachment : attachments) {
			if (isAttachmentForResult(attachment, item)) {
				relevantAttachments.add(attachment);
			}
		}
		// Sorted with TestRailAttachmentCreatedDateComparator before conversion, so ATTACHMENTS
		// follows that comparator's order rather than the API's order.
		relevantAttachments.sort(new TestRailAttachmentCreatedDateComparator());

		conversion.convert(relevantAttachments).asListOf(TestRailAttachment.class).applyTo(ArtifactFields.ATTACHMENTS);
	}

	private boolean isAttachmentForResult(TestRailAttachment attachment, TestRailItem item) {
		// attachment_ids is read again for each attachment. Membership is tested with equals
		// against the attachment's getId value.
		List<String> attachmentIds = (List<String>) item.getAttributeAsList("attachment_ids");
		return attachmentIds.contains(attachment.getId());
	}

}
