/*
 * Reads a test case log for a handle whose ID is the synthetic composite path, then fills a
 * working copy from the fetched item and from several follow-up requests. The log is located by
 * test execution, test case and variation. Attachments and test step logs are fetched by the plain
 * log ID taken from the third path segment, and labels by the formatted ID. The synthetic ID must
 * be copied onto the working copy before those follow-up steps, since they read it back from
 * there.
 */
package com.selvovo.connector.uipath.crud.testcaselog;

import com.selvovo.artifacts.Artifact;
import com.selvovo.artifacts.ArtifactHandle;
import com.selvovo.artifacts.ArtifactSchemaScope;
import com.selvovo.artifacts.ArtifactWorkingCopy;
import com.selvovo.artifacts.MutableEntity;
import com.selvovo.artifacts.exceptions.ArtifactNotFoundException;
import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.schema.FieldIterable;
import com.selvovo.artifacts.schema.FieldPredicates;
import com.selvovo.artifacts.spi.conditional.ConditionalOperation;
import com.selvovo.artifacts.spi.conversion.ToEntityValueConversion;
import com.selvovo.artifacts.types.testmanagement.TestManagementFields;
import com.selvovo.connector.uipath.UiPathIsTestCaseLogType;
import com.selvovo.connector.uipath.crud.UiPathRetrieveArtifactOperation;
import com.selvovo.connector.uipath.model.UiPathItem;
import com.selvovo.connector.uipath.model.UiPathTestStep;
import com.selvovo.connector.uipath.schema.UiPathArtifactHandleSchema;
import com.selvovo.connector.uipath.schema.UiPathFieldProperties;
import com.selvovo.connector.uipath.schema.UiPathTestCaseLogSchema;

import java.util.Arrays;
import java.util.List;

@ConditionalOperation(UiPathIsTestCaseLogType.class)
public class UiPathRetrieveTestCaseLogArtifactOperation extends UiPathRetrieveArtifactOperation {

    @Override
    protected Artifact retrieveArtifact(final ArtifactHandle handle) throws ArtifactNotFoundException {
        final UiPathItem item = retrieveTestCaseLog(handle);
        final ArtifactSchemaScope scope = toArtifactSchemaScope(handle);
        final ArtifactWorkingCopy workingCopy = toWorkingCopy(scope, item);

        // Overwrites whatever ID the conversion produced with the handle's synthetic ID;
        // retrieveTestCaseLogId reads this attribute, so it must be set before attachments and
        // step logs are fetched.
        workingCopy.setAttribute(UiPathTestCaseLogSchema.ID, handle.getAttributeChecked(UiPathArtifactHandleSchema.ID));

        retrieveAndConvertAttachments(workingCopy, retrieveTestCaseLogId(workingCopy));
        convertLocation(item, workingCopy);
        // FORMATTED_ID is present here because toWorkingCopy sets it explicitly from the item.
        retrieveAndConvertLabels(workingCopy, workingCopy.getAttributeChecked(ArtifactFields.FORMATTED_ID));
        retrieveTestStepLogs(workingCopy);
        return workingCopy.toArtifact();
    }

    private String retrieveTestCaseLogId(final ArtifactWorkingCopy workingCopy) {
        final String syntheticId = workingCopy.getAttributeChecked(UiPathTestCaseLogSchema.ID);
        // For "e1/c2/l3/v4" this yields "l3".
        return UiPathTestCaseLogIdBuilder.getTestCaseLogId(syntheticId);
    }

    // Looks up the log by the test execution, test case and variation parsed from the synthetic ID.
    private UiPathItem retrieveTestCaseLog(final ArtifactHandle handle) {
        final String syntheticId = handle.getAttributeChecked(UiPathArtifactHandleSchema.ID);
        // When the synthetic ID has no fourth segment, the variation parameter is sent as an empty
        // string.
        return client.createGet("/{#projectId}/testcaselogs/testexecution/{testExecutionId}/?testcaseid={testCaseId}&variationid={variationId}",
                UiPathTestCaseLogIdBuilder.getTestExecutionId(syntheticId),
                UiPathTestCaseLogIdBuilder.getTestCaseId(syntheticId),
                UiPathTestCaseLogIdBuilder.getVariationId(syntheticId)).execute(UiPathItem.class).getPayload();
    }

    @Override
    protected ArtifactWorkingCopy toWorkingCopy(final ArtifactSchemaScope scope, final UiPathItem value) {
        final ArtifactWorkingCopy workingCopy = newArtifactWorkingCopy(scope);
        final ToEntityValueConversion conversion = conversions.forEntity((MutableEntity) workingCopy);
        // Converts each field the profile wants retrieved, but skips fields whose
        // CONVERT_SEPARATELY property is true, so those fields are left to explicit conversions
        // elsewhere.
        FieldIterable.from(workingCopy) //
                .stream() //
                .filter(profile::shouldRetrieve) //
                .filter(FieldPredicates.not(FieldPredicates.withPropertyValue(UiPathFieldProperties.CONVERT_SEPARATELY,
                        true))) //
                .forEach(field -> convertToWorkingCopy(conversion, value, field));
        conversion.convert(value.getFormattedId()).applyTo(ArtifactFields.FORMATTED_ID);
        // REVISION is derived from the whole item rather than from a single attribute.
        conversion.convert(value).applyTo(UiPathTestCaseLogSchema.REVISION);
        return workingCopy;
    }

    private void retrieveTestStepLogs(final ArtifactWorkingCopy workingCopy) {
        // The extra request is skipped entirely when the profile does not ask for step results.
        if (profile.shouldRetrieve(TestManagementFields.TEST_STEP_RESULTS)) {
            final List<UiPathTestStep> testSteps = fetchTestSteps(workingCopy);

            workingCopy.setAttribute(TestManagementFields.TEST_STEP_RESULTS,
                    convertTestSteps(testSteps, workingCopy));
        }
    }

    private List<UiPathTestStep> fetchTestSteps(final ArtifactWorkingCopy workingCopy) {
        // This is a second request keyed by the plain log ID; the array payload is wrapped as a
        // fixed-size list in the order it was returned.
        return Arrays.asList(client
                .createGet("/{#projectId}/teststeplogs/?testCaseLogId={testCaseLogId}", retrieveTestCaseLogId(workingCopy))
                .execute(UiPathTestStep[].class).getPayload());
    }
}
