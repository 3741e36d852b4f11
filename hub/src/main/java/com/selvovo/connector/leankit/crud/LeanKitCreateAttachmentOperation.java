/*
 * Uploads an attachment to a card as a streaming multipart POST with a description part followed
 * by a file part named "file". The card id comes from the artifact handle. The file part always
 * uses the generic binary content type, whatever the file really is.
 */
package com.selvovo.connector.leankit.crud;

import com.google.common.base.Strings;
import com.selvovo.artifacts.ArtifactHandle;
import com.selvovo.artifacts.io.ContentSource;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.rest.data.StreamingMultipartPayload;
import com.selvovo.artifacts.schema.AttachmentFields;
import com.selvovo.artifacts.spi.attachment.CreateArtifactAttachmentOperation;
import com.selvovo.artifacts.types.Attachment;
import com.selvovo.connector.leankit.schema.LeanKitArtifactHandleSchema;
import com.selvovo.connector.leankit.schema.LeanKitAttachmentCreationSchema;

import java.io.IOException;

import javax.inject.Inject;

public class LeanKitCreateAttachmentOperation extends CreateArtifactAttachmentOperation {
    @Inject
    private RestClient client;

    @Override
    protected void createAttachment(ArtifactHandle handle, Attachment attachment, ContentSource source)
            throws IOException {
        Long cardId = handle.getAttributeChecked(LeanKitArtifactHandleSchema.ID);

        StreamingMultipartPayload payload = StreamingMultipartPayload.create();
        // A missing description is sent as an empty string, so the description part is always
        // present.
        payload.addPart("description",
                Strings.nullToEmpty(attachment.getAttribute(AttachmentFields.DESCRIPTION)));
        addFilePart(payload, attachment, source);

        client.createPost("/card/{id}/attachment", cardId).execute(Void.class, payload);
    }

    private void addFilePart(StreamingMultipartPayload payload, Attachment attachment, ContentSource source) {
        String file = "file";
        String filename = attachment.getAttributeChecked(AttachmentFields.FILENAME);
        String contentType = "application/octet-stream";

        // When the size attribute is empty, the file part is added with no length. Otherwise the
        // known size is passed along with the stream.
        if (attachment.isAttributeEmpty(LeanKitAttachmentCreationSchema.SIZE)) {
            payload.addPart(file, filename, source, contentType);
        } else {
            payload.addPart(file, filename, source, contentType,
                    attachment.getAttributeChecked(LeanKitAttachmentCreationSchema.SIZE));
        }
    }
}
