/*
 * Deletes an attachment by sending a DELETE to the objects endpoint for the attachment's own ID.
 * The artifact handle is not used in the request, and the declared not-found exceptions are not
 * thrown by this code.
 */
package com.selvovo.connector.clarizen.crud;

import com.google.inject.Inject;
import com.selvovo.artifacts.ArtifactHandle;
import com.selvovo.artifacts.exceptions.ArtifactNotFoundException;
import com.selvovo.artifacts.exceptions.AttachmentNotFoundException;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.spi.attachment.DeleteArtifactAttachmentOperation;
import com.selvovo.artifacts.types.Attachment;
import com.selvovo.connector.clarizen.model.ClarizenItem;
import com.selvovo.connector.clarizen.schema.ClarizenAttachmentSchema;

import java.text.MessageFormat;

public class ClarizenDeleteAttachmentOperation extends DeleteArtifactAttachmentOperation {
    @Inject
    private RestClient client;

    @Override
    protected void deleteAttachment(ArtifactHandle artifact, Attachment attachment) throws ArtifactNotFoundException,
            AttachmentNotFoundException {
        // MessageFormat places the ID attribute into the Id query parameter. A null attribute
        // would be rendered as the text null.
        client.createDelete(
                MessageFormat.format("/data/objects?Id={0}",
                        attachment.getAttribute(ClarizenAttachmentSchema.ID))).execute(ClarizenItem.class);
    }

}
