/*
 * Downloads one defect attachment, applying only to defect types. It takes the defect id from the
 * artifact handle and the attachment id from the attachment, then streams the response body into
 * the given sink without loading it fully into memory.
 */
package com.selvovo.connector.uipath.crud.defect;

import com.selvovo.artifacts.ArtifactHandle;
import com.selvovo.artifacts.exceptions.ArtifactNotFoundException;
import com.selvovo.artifacts.exceptions.AttachmentNotFoundException;
import com.selvovo.artifacts.io.ContentSink;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.schema.AttachmentFields;
import com.selvovo.artifacts.spi.attachment.RetrieveArtifactAttachmentOperation;
import com.selvovo.artifacts.spi.conditional.ConditionalOperation;
import com.selvovo.artifacts.types.Attachment;
import com.selvovo.connector.uipath.UiPathIsDefectType;
import com.selvovo.connector.uipath.schema.UiPathFieldTemplates;

import java.io.IOException;

import javax.inject.Inject;

@ConditionalOperation(UiPathIsDefectType.class)
public class UiPathRetrieveDefectAttachmentOperation extends RetrieveArtifactAttachmentOperation {

    @Inject
    private RestClient client;

    @Override
    protected void retrieveAttachment(ArtifactHandle artifactHandle, Attachment attachment, ContentSink contentSink)
        throws IOException, ArtifactNotFoundException, AttachmentNotFoundException {

        String defectId = artifactHandle.getAttributeChecked(UiPathFieldTemplates.ID);
        String attachmentId = attachment.getAttributeChecked(AttachmentFields.ID);

        // The defectId and attachmentId placeholders are filled from the two trailing arguments.
        client
            .createGet("/{#projectId}/defects/{defectId}/attachments/{attachmentId}/download", defectId, attachmentId)
            .executeStreamInto(contentSink);

    }

}
