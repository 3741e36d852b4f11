/*
 * Streams one attachment's content from Tosca into the given sink. The workspace id comes from the
 * handle, and the attachment's ID is sent as the UniqueId of a GET to the workspace's resource
 * endpoint with source=object.
 */
package com.selvovo.connector.tricentis.tosca.crud;

import com.selvovo.artifacts.ArtifactHandle;
import com.selvovo.artifacts.exceptions.ArtifactNotFoundException;
import com.selvovo.artifacts.exceptions.AttachmentNotFoundException;
import com.selvovo.artifacts.io.ContentSink;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.schema.AttachmentFields;
import com.selvovo.artifacts.spi.attachment.RetrieveArtifactAttachmentOperation;
import com.selvovo.artifacts.types.Attachment;
import com.selvovo.connector.tricentis.tosca.schema.ToscaFieldTemplates;

import java.io.IOException;

import javax.inject.Inject;

public class ToscaRetrieveAttachmentOperation extends RetrieveArtifactAttachmentOperation {

    @Inject
    private RestClient client;

    @Override
    protected void retrieveAttachment(ArtifactHandle handle, Attachment attachment, ContentSink contentSink)
            throws IOException, ArtifactNotFoundException, AttachmentNotFoundException {
        String workspace = handle.getAttributeChecked(ToscaFieldTemplates.WORKSPACE).getId();
        // The response body is written straight into contentSink rather than loaded as a payload,
        // so large attachments are not held in memory by this method.
        client.createGet("/{workspace}/resource?source=object&UniqueId={id}",
                new Object[] {
                        workspace,
                        attachment.getAttributeChecked(AttachmentFields.ID)
                }).executeStreamInto(contentSink);
    }

}
