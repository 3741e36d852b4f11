/*
 * Streams one attachment's content from iRise into the caller's ContentSink. It reads the project
 * from the artifact handle and the attachment id from the attachment. It then hands both, with the
 * sink, to a new IRiseClient wrapping the injected RestClient.
 */
package com.selvovo.connector.irise.crud;

import com.selvovo.artifacts.ArtifactHandle;
import com.selvovo.artifacts.exceptions.ArtifactNotFoundException;
import com.selvovo.artifacts.exceptions.AttachmentNotFoundException;
import com.selvovo.artifacts.io.ContentSink;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.spi.attachment.RetrieveArtifactAttachmentOperation;
import com.selvovo.artifacts.types.Attachment;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.irise.IRiseClient;
import com.selvovo.connector.irise.schema.IRiseArtifactHandleSchema;
import com.selvovo.connector.irise.schema.IRiseAttachmentSchema;

import java.io.IOException;

import javax.inject.Inject;

public class IRiseRetrieveAttachmentOperation extends RetrieveArtifactAttachmentOperation {
    @Inject
    private RestClient client;

    @Override
    protected void retrieveAttachment(ArtifactHandle artifactHandle, Attachment attachment, ContentSink contentSink) throws IOException,
            ArtifactNotFoundException, AttachmentNotFoundException {
        ValueWithLabel project = artifactHandle.getAttributeChecked(IRiseArtifactHandleSchema.PROJECT);
        // The iRise attachment id comes from the attachment's own attributes, not from the
        // artifact handle.
        String attachmentId = attachment.getAttributeChecked(IRiseAttachmentSchema.ATTACHMENT_ID);
        new IRiseClient(client).retrieveAttachment(project, attachmentId, contentSink);
    }

}
