/*
 * Uploads one attachment's content to Targetprocess as a multipart form post that links the file
 * to its artifact by id.
 */
package com.selvovo.connector.taucraft.targetprocess.crud.attachments;

import com.selvovo.artifacts.ArtifactHandle;
import com.selvovo.artifacts.io.ContentSource;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.rest.data.StreamingMultipartPayload;
import com.selvovo.artifacts.spi.attachment.CreateArtifactAttachmentOperation;
import com.selvovo.artifacts.types.Attachment;
import com.selvovo.connector.taucraft.targetprocess.schema.TargetprocessArtifactHandleSchema;

import java.io.IOException;

import javax.inject.Inject;

public class TargetprocessCreateAttachmentOperation extends CreateArtifactAttachmentOperation {


    @Inject
    private RestClient client;

    @Override
    protected void createAttachment(ArtifactHandle artifactHandle, Attachment attachment, ContentSource contentSource)
            throws IOException {

        String filename = attachment.getFilename();

        StreamingMultipartPayload payload = StreamingMultipartPayload.create();
        // generalId carries the artifact's numeric id as text, which ties the uploaded file to
        // that artifact.
        payload.addPart("generalId", getArtifactId(artifactHandle).toString());
        // The file part takes its name from the attachment, streams its bytes from contentSource
        // and gets a media type guessed by the base class.
        payload.addPart("files[]", filename, contentSource, guessMediaType(attachment).toString());
    
        uploadAttachment(payload);

    }

    private static Long getArtifactId(ArtifactHandle artifactHandle) {

        return artifactHandle.getAttributeChecked(TargetprocessArtifactHandleSchema.ID);
    }

    private void uploadAttachment(StreamingMultipartPayload payload) {
        // The empty base path makes /UploadFile.ashx resolve outside the client's configured base
        // path, and the response body is ignored.
        client.withBasePath("").createPost("/UploadFile.ashx", new Object[] {}).execute(Void.class, payload);
    }
    
}
