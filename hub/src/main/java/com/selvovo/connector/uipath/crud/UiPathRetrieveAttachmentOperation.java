/*
 * Streams the content of one attachment from the UiPath download endpoint into the caller's sink.
 * The request locates the attachment by its id only.
 */
package com.selvovo.connector.uipath.crud;

import com.selvovo.artifacts.ArtifactHandle;
import com.selvovo.artifacts.exceptions.ArtifactNotFoundException;
import com.selvovo.artifacts.exceptions.AttachmentNotFoundException;
import com.selvovo.artifacts.io.ContentSink;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.schema.AttachmentFields;
import com.selvovo.artifacts.spi.attachment.RetrieveArtifactAttachmentOperation;
import com.selvovo.artifacts.spi.conditional.ConditionalOperation;
import com.selvovo.artifacts.spi.conditional.ConditionalOperations;
import com.selvovo.artifacts.types.Attachment;
import com.selvovo.connector.uipath.UiPathIsRequirementType;
import com.selvovo.connector.uipath.UiPathIsTestCaseLogType;
import com.selvovo.connector.uipath.UiPathIsTestCaseType;
import com.selvovo.connector.uipath.UiPathIsTestExecutionType;
import com.selvovo.connector.uipath.UiPathIsTestSetType;

import java.io.IOException;

import javax.inject.Inject;

/**
 * Five ConditionalOperation entries are grouped here: UiPathIsRequirementType,
 * UiPathIsTestCaseLogType, UiPathIsTestCaseType, UiPathIsTestExecutionType and
 * UiPathIsTestSetType. Changing which conditions this operation carries means editing this list.
 */
@ConditionalOperations({
        @ConditionalOperation(UiPathIsRequirementType.class),
        @ConditionalOperation(UiPathIsTestCaseLogType.class),
        @ConditionalOperation(UiPathIsTestCaseType.class),
        @ConditionalOperation(UiPathIsTestExecutionType.class),
        @ConditionalOperation(UiPathIsTestSetType.class),
})
public class UiPathRetrieveAttachmentOperation extends RetrieveArtifactAttachmentOperation {

    @Inject
    private RestClient client;

    @Override
    protected void retrieveAttachment(ArtifactHandle artifactHandle, Attachment attachment, ContentSink contentSink) throws IOException, ArtifactNotFoundException,
            AttachmentNotFoundException {
        final String id = attachment.getAttributeChecked(AttachmentFields.ID);
        // executeStreamInto writes the response body into the sink. Only {id} is passed
        // explicitly, and an IOException from the transfer propagates to the caller.
        client.createGet("/{#projectId}/attachments/{#type}/{id}/download", id).executeStreamInto(contentSink);
    }

}
