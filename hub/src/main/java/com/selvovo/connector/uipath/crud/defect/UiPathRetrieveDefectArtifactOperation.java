/*
 * Reads defect-specific data after the shared retrieve flow: the attachment list, and links to the
 * test case log, affected requirements, test case and test execution. Each comes from its own GET
 * and is fetched only when the retrieval profile asks for that field, so skipped fields cost no
 * request.
 */
package com.selvovo.connector.uipath.crud.defect;

import com.selvovo.artifacts.ArtifactWorkingCopy;
import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.spi.UriUtil;
import com.selvovo.artifacts.spi.conditional.ConditionalOperation;
import com.selvovo.artifacts.spi.conversion.ToEntityValueConversion;
import com.selvovo.artifacts.types.ArtifactLink;
import com.selvovo.artifacts.types.Attachment;
import com.selvovo.artifacts.types.AttachmentBuilder;
import com.selvovo.connector.uipath.UiPathIsDefectType;
import com.selvovo.connector.uipath.crud.UiPathRetrieveArtifactOperation;
import com.selvovo.connector.uipath.crud.testcaselog.UiPathTestCaseLogIdBuilder;
import com.selvovo.connector.uipath.model.UiPathAttachment;
import com.selvovo.connector.uipath.model.UiPathData;
import com.selvovo.connector.uipath.model.UiPathItem;
import com.selvovo.connector.uipath.options.UiPathTypes;
import com.selvovo.connector.uipath.rest.UiPathPaginationStrategy;
import com.selvovo.connector.uipath.schema.UiPathAttachmentSchema;
import com.selvovo.connector.uipath.schema.UiPathDefectSchema;
import com.selvovo.connector.uipath.schema.UiPathFieldTemplates;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

@ConditionalOperation(UiPathIsDefectType.class)
public class UiPathRetrieveDefectArtifactOperation extends UiPathRetrieveArtifactOperation {

    @Override
    protected void retrieveAndConvertAttachments(ArtifactWorkingCopy workingCopy) {
        // Without this check the attachments attribute is left unset rather than set to an empty
        // list.
        if (profile.shouldRetrieve(ArtifactFields.ATTACHMENTS)) {
            AttachmentBuilder builderFactory = newAttachmentBuilder(workingCopy);
            // Collects every page of the attachment list, using UiPathPaginationStrategy to move
            // between pages and getData to pull each page's entries.
            List<UiPathAttachment> payload = client.doGetPaged(
                UriUtil.replacePathSegments("/{#projectId}/defects/{id}/attachments",
                    workingCopy.getAttributeChecked(UiPathFieldTemplates.ID)),
                UiPathData.UiPathDefectAttachments.class,
                new UiPathPaginationStrategy(),
                response -> response.getData());
            // Only file name and id are mapped per attachment; the content is fetched later by the
            // attachment download operation.
            List<Attachment> attachments = payload.stream()
                .map(attachment -> convertAttachment(attachment, builderFactory))
                .collect(Collectors.toList());
            workingCopy.setAttribute(ArtifactFields.ATTACHMENTS, attachments);
        }

    }

    /**
     * Each attachment gets a fresh empty builder from the factory, and the conversion writes
     * values straight into that builder.
     */
    private Attachment convertAttachment(UiPathAttachment attachment, AttachmentBuilder builderFactory) {
        AttachmentBuilder builder = builderFactory.newEmptyBuilder();
        ToEntityValueConversion conversion = conversions.forEntity(builder);
        conversion.convert(attachment.getFileName())
            .applyTo(UiPathAttachmentSchema.FILENAME);
        conversion.convert(attachment.getId())
            .applyTo(UiPathAttachmentSchema.ID);
        return builder.create();
    }

    /**
     * Four independent lookups, each guarded by its own profile check.
     */
    @Override
    protected void retrieveAdditionalFields(ArtifactWorkingCopy workingCopy) {
        retrieveAndConvertTestCaseLog(workingCopy);
        retrieveAndConvertRequirements(workingCopy);
        retrieveAndConvertTestCase(workingCopy);
        retrieveAndConvertTestExecution(workingCopy);

    };

    private void retrieveAndConvertTestCaseLog(ArtifactWorkingCopy workingCopy) {
        if (profile.shouldRetrieve(UiPathDefectSchema.TEST_CASE_LOG)) {
            // The test case log has no single id of its own, so a synthetic id is built from the
            // returned item; the create operation decodes this id back into its parts.
            UiPathItem item = client.doGet("/{#projectId}/defects/{#id}/testcaselog", UiPathItem.class);
            workingCopy.setAttribute(UiPathDefectSchema.TEST_CASE_LOG,
                toArtifactLink(UiPathTestCaseLogIdBuilder.buildSyntheticTestCaseLogId(item), UiPathTypes.TEST_CASE_LOG,
                    workingCopy));
        }
    }

    private void retrieveAndConvertRequirements(ArtifactWorkingCopy workingCopy) {
        if (profile.shouldRetrieve(UiPathDefectSchema.REQUIREMENTS)) {
            // An empty array from the server gives an empty requirements list.
            UiPathItem[] items = client.doGet("/{#projectId}/defects/{#id}/affectedrequirements", UiPathItem[].class);
            List<ArtifactLink> requirements = Arrays.stream(items)
                .map(item -> toArtifactLink(item.getId(), UiPathTypes.REQUIREMENT, workingCopy))
                .collect(Collectors.toList());
            workingCopy.setAttribute(UiPathDefectSchema.REQUIREMENTS, requirements);
        }
    }

    private void retrieveAndConvertTestCase(ArtifactWorkingCopy workingCopy) {
        if (profile.shouldRetrieve(UiPathDefectSchema.TEST_CASE)) {
            // A defect links to one test case, so a single item is read.
            UiPathItem item = client.doGet("/{#projectId}/defects/{#id}/testcase", UiPathItem.class);
            workingCopy.setAttribute(UiPathDefectSchema.TEST_CASE,
                toArtifactLink(item.getId(), UiPathTypes.TEST_CASE, workingCopy));
        }
    }

    private void retrieveAndConvertTestExecution(ArtifactWorkingCopy workingCopy) {
        if (profile.shouldRetrieve(UiPathDefectSchema.TEST_EXECUTION)) {
            // A defect links to one test execution, so a single item is read.
            UiPathItem item = client.doGet("/{#projectId}/defects/{#id}/testexecution", UiPathItem.class);
            workingCopy.setAttribute(UiPathDefectSchema.TEST_EXECUTION,
                toArtifactLink(item.getId(), UiPathTypes.TEST_EXECUTION, workingCopy));
        }
    }

}
