/*
 * Retrieve operation used for sections, test cases and test suites, as chosen by the conditional
 * predicates. It takes the project from the item's "project_id", or from its suite when that is
 * missing. It marks the parent test id as not applicable. When the field profile asks for
 * attachments, it gathers every page of them, sorts them by creation date and converts them.
 */
package com.selvovo.connector.gurock.testrail.crud;

import com.google.inject.Inject;
import com.selvovo.artifacts.ArtifactSchemaScope;
import com.selvovo.artifacts.ArtifactWorkingCopy;
import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.spi.ArtifactOptionsProvider;
import com.selvovo.artifacts.spi.conditional.ConditionalOperation;
import com.selvovo.artifacts.spi.conditional.ConditionalOperations;
import com.selvovo.artifacts.spi.conversion.ToEntityValueConversion;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.gurock.testrail.model.TestRailAttachment;
import com.selvovo.connector.gurock.testrail.model.TestRailItem;
import com.selvovo.connector.gurock.testrail.model.TestRailListAttachmentsResponse;
import com.selvovo.connector.gurock.testrail.options.TestRailPaginationStrategy;
import com.selvovo.connector.gurock.testrail.predicate.TestRailIsSectionPredicate;
import com.selvovo.connector.gurock.testrail.predicate.TestRailIsTestCasePredicate;
import com.selvovo.connector.gurock.testrail.predicate.TestRailIsTestSuitePredicate;
import com.selvovo.connector.gurock.testrail.schema.TestRailArtifactSchemaScope;
import com.selvovo.connector.gurock.testrail.schema.TestRailFieldTemplates;

import java.util.ArrayList;
import java.util.List;

@ConditionalOperations({ //
		@ConditionalOperation(TestRailIsSectionPredicate.class), //
		@ConditionalOperation(TestRailIsTestCasePredicate.class), //
		@ConditionalOperation(TestRailIsTestSuitePredicate.class) })
public class TestRailDefaultRetrieveArtifactOperation extends TestRailAbstractRetrieveArtifactOperation {

	@Inject
	private ArtifactOptionsProvider optionsProvider;

	@Override
	protected ValueWithLabel retrieveProjectValue(TestRailItem retrievedItem, ArtifactSchemaScope scope) {
		String projectId = retrievedItem.getAttribute("project_id");
		// Items without "project_id" are resolved through their "suite_id" with one extra GET for
		// the suite.
		if (projectId == null) {
			projectId = retrieveProjectIdFromSuite(retrievedItem);
		}
		// `getOrCreateById` yields an option for the project id even if it was not among the known
		// project options.
		return optionsProvider.getOptions(scope, TestRailArtifactSchemaScope.PROJECT).getOrCreateById(projectId);
	}

	private String retrieveProjectIdFromSuite(TestRailItem retrievedItem) {
		String suiteId = retrievedItem.getAttribute("suite_id");
		TestRailItem suite = restClient.createGet("get_suite/{suiteId}", suiteId).execute(TestRailItem.class).getPayload();
		return suite.getAttribute("project_id");
	}

	@Override
	protected void setParentTestId(ArtifactWorkingCopy workingCopy, TestRailItem retrievedItem) {
		// These types have no parent test, so the same marker value the create operation stores in
		// handles is used.
		workingCopy.setAttribute(TestRailFieldTemplates.PARENT_TEST_ID, "NotApplicable");
	}

	@Override
	@SuppressWarnings({ "null", "rawtypes", "unchecked" })
	protected void retrieveAttachments(ToEntityValueConversion conversion, TestRailItem item) {
		// Skipped entirely, with no REST call, when attachments are not wanted.
		if (fieldProfile.shouldRetrieve(ArtifactFields.ATTACHMENTS)) {
			TestRailPaginationStrategy<TestRailListAttachmentsResponse> paginationStrategy = new TestRailPaginationStrategy<TestRailListAttachmentsResponse>();
			List<TestRailListAttachmentsResponse> attachmentsResponses = restClient.doGetPaged("get_attachments_for_{#$type}/{#id}",
					TestRailListAttachmentsResponse.class, paginationStrategy);
			List<TestRailAttachment> attachments = new ArrayList<TestRailAttachment>();
			// Each page holds a slice of the attachments; they are joined in page order before
			// sorting.
			for (TestRailListAttachmentsResponse attachmentResponse : attachmentsResponses) {
				attachments.addAll(attachmentResponse.getAttachments());
			}
			// Sorting by creation date gives a stable, time-ordered list regardless of how the
			// pages arrived.
			attachments.sort(new TestRailAttachmentCreatedDateComparator());
			conversion.convert(attachments) //
					.asListOf(TestRailAttachment.class) //
					.applyTo(ArtifactFields.ATTACHMENTS);
		}
	}
}
