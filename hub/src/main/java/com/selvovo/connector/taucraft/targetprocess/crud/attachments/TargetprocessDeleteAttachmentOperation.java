/*
 * Deletes one attachment from Targetprocess, finding it by the Targetprocess attachment id stored
 * on the Attachment.
 */
package com.selvovo.connector.taucraft.targetprocess.crud.attachments;

import com.selvovo.artifacts.ArtifactHandle;
import com.selvovo.artifacts.exceptions.ArtifactNotFoundException;
import com.selvovo.artifacts.exceptions.AttachmentNotFoundException;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.spi.attachment.DeleteArtifactAttachmentOperation;
import com.selvovo.artifacts.types.Attachment;
import com.selvovo.connector.taucraft.targetprocess.model.TargetprocessEntity;
import com.selvovo.connector.taucraft.targetprocess.schema.TargetprocessDefineArtifactAttachmentSchemaOperation;

import javax.inject.Inject;

public class TargetprocessDeleteAttachmentOperation extends DeleteArtifactAttachmentOperation {


    @Inject
    private RestClient client;

    @Override
    protected void deleteAttachment(ArtifactHandle artifactHandle, final Attachment attachment)
            throws ArtifactNotFoundException, AttachmentNotFoundException {
        // Reads the Targetprocess attachment id that the attachment schema keeps under
        // ATTACHMENT_ID.
        String attachmentId = attachment.getAttributeChecked(TargetprocessDefineArtifactAttachmentSchemaOperation.ATTACHMENT_ID);
        deleteAttachment(new TargetprocessEntity().setId(attachmentId));
    }

    private void deleteAttachment(TargetprocessEntity attachmentEntity) {
        // Sent as a POST with the X-HTTP-Method-Override header set to DELETE, so the server
        // handles it as a delete. The id goes both into the path and into the entity body, and any
        // response body is discarded.
        client.createPost("/attachments/{attachmentId}", new Object[] {attachmentEntity.getId()}).httpHeader("X-HTTP-Method-Override", "DELETE").execute(Void.class, attachmentEntity);
    }

    

}
