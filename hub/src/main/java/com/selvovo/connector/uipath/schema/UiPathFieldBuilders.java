/*
 * Supplies static factory methods that each start a field definition from a Fields factory and
 * chain settings onto it, so the UiPath connector's artifact fields are described in one place.
 * Most methods bind the field to a template from UiPathFieldTemplates or from the shared
 * ArtifactFields and TestManagementFields, and some then override its identity and label. Link
 * fields narrow their targets with requiresTargetAttributeValue on the artifact TYPE, using ids
 * from UiPathTypes. Several builders also set the CONVERT_SEPARATELY flag from
 * UiPathFieldProperties. The class holds no mutable state; its only field is the media type
 * constant that description() uses.
 */
package com.selvovo.connector.uipath.schema;

import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.schema.Volatility;
import com.selvovo.artifacts.spi.schema.ArtifactLinkCollectionFieldBuilder;
import com.selvovo.artifacts.spi.schema.ArtifactLinkFieldBuilder;
import com.selvovo.artifacts.spi.schema.ContainerLinkCollectionFieldBuilder;
import com.selvovo.artifacts.spi.schema.DateTimeFieldBuilder;
import com.selvovo.artifacts.spi.schema.DefaultFieldBuilder;
import com.selvovo.artifacts.spi.schema.Fields;
import com.selvovo.artifacts.spi.schema.LongFieldBuilder;
import com.selvovo.artifacts.spi.schema.RichTextFieldBuilder;
import com.selvovo.artifacts.spi.schema.StringFieldBuilder;
import com.selvovo.artifacts.spi.schema.TestStepsFieldBuilder;
import com.selvovo.artifacts.spi.schema.UriFieldBuilder;
import com.selvovo.artifacts.spi.schema.ValueWithLabelCollectionFieldBuilder;
import com.selvovo.artifacts.spi.schema.ValueWithLabelFieldBuilder;
import com.selvovo.artifacts.types.MediaType;
import com.selvovo.artifacts.types.MediaTypes;
import com.selvovo.artifacts.types.PersonHandle;
import com.selvovo.artifacts.types.testmanagement.TestManagementFields;
import com.selvovo.connector.uipath.options.UiPathTypes;

/**
 * Each method returns a builder rather than a finished field, so a caller can chain further
 * settings onto what is returned.
 */
public class UiPathFieldBuilders {

	/**
	 * UiPath provides "plain text" fields, but the wikitext mark is similar to markdown
	 */
	public static final MediaType MEDIA_TYPE_UIPATH_MARKDOWN = MediaTypes.mediaTypeForMarkupLanguage(MediaType.TEXT_PLAIN,
			"UiPath Markdown", "Markdown");

	// automationTestCaseName
	public static final StringFieldBuilder automationTestCaseName() {
		// No identity or label is set here, so both are left to the template; the same holds for
		// every method that only calls mapsTo.
		return Fields.newStringField().mapsTo(UiPathFieldTemplates.AUTOMATION_TEST_CASE_NAME);
	}

	// automationProjectName
	public static final StringFieldBuilder automationProjectName() {
		return Fields.newStringField().mapsTo(UiPathFieldTemplates.AUTOMATION_PROJECT_NAME);
	}

	// businessResult
	public static final ValueWithLabelFieldBuilder businessResult() {
		return Fields.newValueWithLabelField().mapsTo(UiPathFieldTemplates.BUSINESS_RESULT);
	}

	// created
	public static final DateTimeFieldBuilder created() {
		// Binds to the shared ArtifactFields.CREATED template but overrides the identity with
		// created; no label is set in this chain.
		return Fields.newDateTimeField().mapsTo(ArtifactFields.CREATED).identity("created");
	}

	public static final DefaultFieldBuilder<PersonHandle> createdBy() {
		// The creator is typed as a PersonHandle, unlike executedBy(), which maps to a plain
		// string template.
		return Fields.newPersonHandleField().mapsTo(ArtifactFields.CREATOR).identity("createdBy")
				.label("Created By");
	}

	// defect
	public static final ArtifactLinkFieldBuilder defect() {
		// There is no mapsTo, so the identity defectId and the label Related Defect come only from
		// this chain. The link is read-only and may only target artifacts whose TYPE equals the
		// UiPath defect type id.
		return Fields.newArtifactLinkField().identity("defectId").label("Related Defect").readOnly()
				.requiresTargetAttributeValue(ArtifactFields.TYPE, UiPathTypes.DEFECT.getId());
	}

	// defects
	public static final ArtifactLinkCollectionFieldBuilder defects() {
		// This is the multi-valued form of defect() with the identity defects, and it adds
		// CONVERT_SEPARATELY, which defect() does not set.
		return Fields.newMultiValueArtifactLinkField().identity("defects").label("Related Defects").readOnly()
				.requiresTargetAttributeValue(ArtifactFields.TYPE, UiPathTypes.DEFECT.getId())
				.property(UiPathFieldProperties.CONVERT_SEPARATELY, true);
	}

	// description
	public static final RichTextFieldBuilder description() {
		// The rich text is tagged with the markdown-like UiPath media type and given a maxLength
		// of 5000, whereas name() uses 255.
		return Fields.newRichTextField().mapsTo(ArtifactFields.RICH_TEXT_DESCRIPTION).identity("description")
				.mediaType(MEDIA_TYPE_UIPATH_MARKDOWN).maxLength(5000);
	}

	// executedBy
	public static final StringFieldBuilder executedBy() {
		return Fields.newStringField().mapsTo(UiPathFieldTemplates.EXECUTED_BY);
	}

	// executionFinished
	public static final DateTimeFieldBuilder executionFinished() {
		return Fields.newDateTimeField().mapsTo(UiPathFieldTemplates.EXECUTION_FINISHED);
	}

	// executionStart
	public static final DateTimeFieldBuilder executionStart() {
		// The start time binds to the shared TestManagementFields.EXECUTED template, while the
		// finish time in executionFinished() uses a UiPath-only template.
		return Fields.newDateTimeField().mapsTo(TestManagementFields.EXECUTED).identity("executionStart")
				.label("Execution Start");
	}

	// hasError
	public static final DefaultFieldBuilder<Boolean> hasError() {
		return Fields.newBooleanField().mapsTo(UiPathFieldTemplates.HAS_ERROR);
	}

	// hasTestsFromMultipleAutomationProjects
	public static final DefaultFieldBuilder<Boolean> hasTestsFromMultipleAutomationProjects() {
		return Fields.newBooleanField().mapsTo(UiPathFieldTemplates.HAS_TESTS_FROM_MULTIPLE_AUTOMATION_PROJECTS);
	}

	// hostMachineName
	public static final StringFieldBuilder hostMachineName() {
		return Fields.newStringField().mapsTo(UiPathFieldTemplates.HOST_MACHINE);
	}

	// id
	public static final StringFieldBuilder id() {
		return Fields.newStringField().mapsTo(UiPathFieldTemplates.ID);
	}

	// info
	public static final StringFieldBuilder info() {
		return Fields.newStringField().mapsTo(UiPathFieldTemplates.INFO);
	}

	// inputArguments
	public static final StringFieldBuilder inputArguments() {
		return Fields.newStringField().mapsTo(UiPathFieldTemplates.INPUT_ARGUMENTS);
	}

	// inputParams
	public static final StringFieldBuilder inputParams() {
		return Fields.newStringField().mapsTo(UiPathFieldTemplates.INPUT_PARAMS);
	}

	// objKey
	public static final StringFieldBuilder key() {
		// The method is called key, but the identity is objKey and the value comes from
		// ArtifactFields.FORMATTED_ID, not from the UiPath ID template used by id().
		return Fields.newStringField().mapsTo(ArtifactFields.FORMATTED_ID).identity("objKey").label("Key");
	}

	// labels
	public static final ValueWithLabelCollectionFieldBuilder labels() {
		// The LABELS template behind this field has the id objectlabels, not labels;
		// acceptsNewValues and CONVERT_SEPARATELY are both set.
		return Fields.newMultiValueWithLabelField().mapsTo(UiPathFieldTemplates.LABELS)
				.property(UiPathFieldProperties.CONVERT_SEPARATELY, true).acceptsNewValues();
	}

	// link
	public static final StringFieldBuilder link() {
		// No template is bound here; the string keeps line breaks, is required only if non-empty
		// and is marked VOLATILE_WHEN_EMPTY. linkLabel() shares the first two settings but not the
		// volatility.
		return Fields.newStringField().identity("link").label("Link").requiredIfNonEmpty().withLineBreaks().volatility(Volatility.VOLATILE_WHEN_EMPTY);
	}

	// linkLabel
	public static final StringFieldBuilder linkLabel() {
		return Fields.newStringField().identity("linkLabel").label("Link Label")
				.requiredIfNonEmpty().withLineBreaks();
	}

	// location
	public static final UriFieldBuilder location() {
		// The location is a read-only URI bound to ArtifactFields.LOCATION.
		return Fields.newUriField().mapsTo(ArtifactFields.LOCATION).readOnly()
				.property(UiPathFieldProperties.CONVERT_SEPARATELY, true);
	}

	// name
	public static final StringFieldBuilder name() {
		// The name maps onto the generic SUMMARY field.
		return Fields.newStringField().mapsTo(ArtifactFields.SUMMARY).identity("name").label("Name").maxLength(255);
	}

	// numberOfTestCases
	public static final LongFieldBuilder numberOfTestCases() {
		return Fields.newLongField().mapsTo(UiPathFieldTemplates.NUMBER_OF_TEST_CASES);
	}

	// outputArguments
	public static final StringFieldBuilder outputArguments() {
		// Maps to the template constant OUPUT_ARGUMENTS, whose id is outputArguments.
		return Fields.newStringField().mapsTo(UiPathFieldTemplates.OUPUT_ARGUMENTS);
	}

	// priority
	public static final StringFieldBuilder priority() {
		// The priority is a plain string with line breaks, through a template based on
		// StandardFields.PRIORITY, not a value-with-label field.
		return Fields.newStringField().mapsTo(UiPathFieldTemplates.STRING_PRIORITY).withLineBreaks();
	}

	// projectId
	public static final ValueWithLabelFieldBuilder project() {
		// The method is project, but the identity is projectId, bound to ArtifactFields.PROJECT.
		return Fields.newValueWithLabelField().mapsTo(ArtifactFields.PROJECT).identity("projectId")
				.property(UiPathFieldProperties.CONVERT_SEPARATELY, true);
	}

	// reportingDate
	public static final DateTimeFieldBuilder reportingDate() {
		return Fields.newDateTimeField().mapsTo(UiPathFieldTemplates.REPORTING_DATE);
	}

	// assignedtorequirements
	public static final ArtifactLinkCollectionFieldBuilder requirements() {
		// The method is called requirements, but the field is exposed as assignedtorequirements;
		// it is read-only, and its targets must have the UiPath requirement type id.
		return Fields.newMultiValueArtifactLinkField().identity("assignedtorequirements")
				.label("Assigned To Requirements").readOnly()
				.requiresTargetAttributeValue(ArtifactFields.TYPE, UiPathTypes.REQUIREMENT.getId())
				.property(UiPathFieldProperties.CONVERT_SEPARATELY, true);
	}

	// result
	public static final ValueWithLabelFieldBuilder result() {
		// Both result() and status() map to ArtifactFields.STATUS. result() sets the identity
		// result and the label Result, while status() sets neither.
		return Fields.newValueWithLabelField().mapsTo(ArtifactFields.STATUS).identity("result")
				.label("Result");
	}

	// robotName
	public static final StringFieldBuilder robotName() {
		return Fields.newStringField().mapsTo(UiPathFieldTemplates.ROBOT_NAME);
	}

	// status
	public static final ValueWithLabelFieldBuilder status() {
		return Fields.newValueWithLabelField().mapsTo(ArtifactFields.STATUS);
	}

	// stringStatus
	public static final StringFieldBuilder stringStatus() {
		// This is the string form of status, using a template based on StandardFields.STATUS with
		// the id status.
		return Fields.newStringField().mapsTo(UiPathFieldTemplates.STRING_STATUS).withLineBreaks();
	}
	
	// source
	public static final StringFieldBuilder source() {
		return Fields.newStringField().mapsTo(UiPathFieldTemplates.SOURCE);
	}

	// sourceDetails
	public static final StringFieldBuilder sourceDetails() {
		return Fields.newStringField().mapsTo(UiPathFieldTemplates.SOURCE_DETAILS);
	}

	// testCaseId
	public static final ArtifactLinkFieldBuilder testCase() {
		// A single test case link bound to TestManagementFields.TEST_CASE with the identity
		// testCaseId; unlike testCases(), it does not set CONVERT_SEPARATELY.
		return Fields.newArtifactLinkField().mapsTo(TestManagementFields.TEST_CASE).identity("testCaseId").label("Test Case")
				.requiresTargetAttributeValue(ArtifactFields.TYPE, UiPathTypes.TEST_CASE.getId());
	}

	// testCaseLogId
	public static final ArtifactLinkFieldBuilder testCaseLog() {
		// The identity testCaseLogId is also used by testCaseLogs(). This single link has no
		// mapsTo and is not read-only, while testCaseLogs() maps to TEST_RESULTS and is read-only.
		return Fields.newArtifactLinkField().identity("testCaseLogId").label("Test Case Log")
				.requiresTargetAttributeValue(ArtifactFields.TYPE, UiPathTypes.TEST_CASE_LOG.getId())
				.property(UiPathFieldProperties.CONVERT_SEPARATELY, true);
	}

	// testCaseLogId
	public static final ArtifactLinkCollectionFieldBuilder testCaseLogs() {
		return Fields.newMultiValueArtifactLinkField().mapsTo(TestManagementFields.TEST_RESULTS).identity("testCaseLogId")
				.label("Test Case Logs").readOnly()
				.requiresTargetAttributeValue(ArtifactFields.TYPE, UiPathTypes.TEST_CASE_LOG.getId());
	}

	// testCaseIds
	public static final ArtifactLinkCollectionFieldBuilder testCases() {
		// Multi-valued test case links bound to TEST_CASES; unlike testCaseLogs(), this field is
		// not read-only.
		return Fields.newMultiValueArtifactLinkField().mapsTo(TestManagementFields.TEST_CASES).identity("testCaseIds")
				.label("Assigned Test Cases")
				.requiresTargetAttributeValue(ArtifactFields.TYPE, UiPathTypes.TEST_CASE.getId())
				.property(UiPathFieldProperties.CONVERT_SEPARATELY, true);
	}

	// testCaseVersion
	public static final StringFieldBuilder testCaseVersion() {
		return Fields.newStringField().mapsTo(UiPathFieldTemplates.TEST_CASE_VERSION);
	}
	
	// testExecution
	public static final ArtifactLinkFieldBuilder testExecution() {
		// No template is bound here, and the identity testExecutionId is set directly.
		return Fields.newArtifactLinkField().identity("testExecutionId").label("Test Execution")
				.requiresTargetAttributeValue(ArtifactFields.TYPE, UiPathTypes.TEST_EXECUTION.getId());
	}

	// testSet
	public static final ArtifactLinkFieldBuilder testSet() {
		// A single test set link through the UiPath TEST_SET template; testSets() is the
		// multi-valued container form.
		return Fields.newArtifactLinkField().mapsTo(UiPathFieldTemplates.TEST_SET)
				.requiresTargetAttributeValue(ArtifactFields.TYPE, UiPathTypes.TEST_SET.getId());
	}

	// testSets
	public static final ContainerLinkCollectionFieldBuilder testSets() {
		// Container links whose targets must have the test set type id, with flatHierarchy set
		// together with CONVERT_SEPARATELY.
		return Fields.newMultiContainerLinkField().mapsTo(UiPathFieldTemplates.TEST_SETS)
				.requiresTargetAttributeValue(ArtifactFields.TYPE, UiPathTypes.TEST_SET.getId()).flatHierarchy()
				.property(UiPathFieldProperties.CONVERT_SEPARATELY, true);
	}

	// testSteps
	public static final TestStepsFieldBuilder testSteps() {
		// testSteps() and testStepLogs() build the same TestStepsFieldBuilder type and differ only
		// in the template: TEST_STEPS here and TEST_STEP_RESULTS there.
		return Fields.newTestStepsField().mapsTo(TestManagementFields.TEST_STEPS)
				.property(UiPathFieldProperties.CONVERT_SEPARATELY, true);
	}
	

	// testStepLogs
	public static final TestStepsFieldBuilder testStepLogs() {
		return Fields.newTestStepsField().mapsTo(TestManagementFields.TEST_STEP_RESULTS)
				.property(UiPathFieldProperties.CONVERT_SEPARATELY, true);
	}
	
	// type
	public static final ValueWithLabelFieldBuilder type() {
		// This is the ArtifactFields.TYPE field itself, the same attribute that the link builders
		// above check with requiresTargetAttributeValue.
		return Fields.newValueWithLabelField().mapsTo(ArtifactFields.TYPE).identity("type")
				.property(UiPathFieldProperties.CONVERT_SEPARATELY, true);
	}

	// updated
	public static final DateTimeFieldBuilder updated() {
		return Fields.newDateTimeField().mapsTo(ArtifactFields.MODIFIED).identity("updated").label("Updated");
	}

	// updatedBy
	public static final DefaultFieldBuilder<PersonHandle> updatedBy() {
		// Mirrors createdBy(): a PersonHandle bound to a generic ArtifactFields template, with its
		// identity and label set here.
		return Fields.newPersonHandleField().mapsTo(ArtifactFields.MODIFIED_BY).identity("updatedBy").label("Updated By");
	}

	// version
	public static final StringFieldBuilder version() {
		// The version uses its own UiPath template, separate from the one behind
		// testCaseVersion().
		return Fields.newStringField().mapsTo(UiPathFieldTemplates.VERSION);
	}

}
