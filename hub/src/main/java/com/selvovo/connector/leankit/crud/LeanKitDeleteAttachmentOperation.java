/*
 * Removes an attachment from a card with one DELETE request. Its path is built from the card id in
 * the artifact handle and the attachment's ID attribute. Both attributes are read with checked
 * access before any request is made.
 */
package com.selvovo.connector.leankit.crud;

import com.selvovo.artifacts.ArtifactHandle;
import com.selvovo.artifacts.exceptions.ArtifactNotFoundException;
import com.selvovo.artifacts.exceptions.AttachmentNotFoundException;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.schema.AttachmentFields;
import com.selvovo.artifacts.spi.attachment.DeleteArtifactAttachmentOperation;
import com.selvovo.artifacts.types.Attachment;
import com.selvovo.connector.leankit.schema.LeanKitArtifactHandleSchema;

import javax.inject.Inject;

public class LeanKitDeleteAttachmentOperation extends DeleteArtifactAttachmentOperation {
    @Inject
    private RestClient client;

    @Override
    protected void deleteAttachment(ArtifactHandle handle, Attachment attachment)
            throws ArtifactNotFoundException, AttachmentNotFoundException {
        Long cardId = handle.getAttributeChecked(LeanKitArtifactHandleSchema.ID);
        String attachmentId = attachment.getAttributeChecked(AttachmentFields.ID);
        // The response body is discarded by asking for Void.
        client.createDelete("/card/{cardId}/attachment/{id}", cardId, attachmentId).execute(Void.class);
    }
}
