/*
 * Downloads one attachment's bytes from Targetprocess and streams them into the caller's sink.
 */
package com.selvovo.connector.taucraft.targetprocess.crud.attachments;

import com.selvovo.artifacts.ArtifactHandle;
import com.selvovo.artifacts.exceptions.ArtifactNotFoundException;
import com.selvovo.artifacts.exceptions.AttachmentNotFoundException;
import com.selvovo.artifacts.io.ContentSink;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.spi.attachment.RetrieveArtifactAttachmentOperation;
import com.selvovo.artifacts.types.Attachment;
import com.selvovo.connector.taucraft.targetprocess.schema.TargetprocessDefineArtifactAttachmentSchemaOperation;

import java.io.IOException;

import javax.inject.Inject;

public class TargetprocessRetrieveAttachmentOperation extends RetrieveArtifactAttachmentOperation {

    @Inject
    private RestClient client;

    @Override
    protected void retrieveAttachment(ArtifactHandle artifactHandle, final Attachment attachment, ContentSink contentSink)
            throws IOException, ArtifactNotFoundException, AttachmentNotFoundException {
        // The Targetprocess attachment id comes from the ATTACHMENT_ID attribute defined by the
        // attachment schema operation.
        String attachmentId = attachment.getAttributeChecked(TargetprocessDefineArtifactAttachmentSchemaOperation.ATTACHMENT_ID);
        retrieveAttachment(attachmentId, contentSink);
    }

    private void retrieveAttachment(String attachmentId, ContentSink contentSink) {

        // An empty base path lets the download page path be used as given, outside the client's
        // configured base path.
        RestClient clientForDownload = client.withBasePath("");
        // The id fills the AttachmentID query parameter, so an id of 17 requests
        // /Attachment.aspx?AttachmentID=17. The response body is streamed straight into
        // contentSink rather than parsed.
        clientForDownload.createGet("/Attachment.aspx?AttachmentID={attachmentId}",new Object[] {attachmentId}).executeStreamInto(contentSink);

    }
}
