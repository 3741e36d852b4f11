/*
 * Downloads an attachment's bytes by streaming a GET response into the caller's sink. It also
 * supplies the URL rule that BlueprintRetrieveArtifactOperation uses for its size lookups.
 */
package com.selvovo.connector.blueprint.crud;

import com.selvovo.artifacts.ArtifactHandle;
import com.selvovo.artifacts.io.ContentSink;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.schema.AttachmentFields;
import com.selvovo.artifacts.spi.attachment.RetrieveArtifactAttachmentOperation;
import com.selvovo.artifacts.types.Attachment;
import com.selvovo.connector.blueprint.BlueprintArtifactUrlBuilder;
import com.selvovo.connector.blueprint.rest.BlueprintRestClient;

import java.io.IOException;

import javax.inject.Inject;

public class BlueprintRetrieveAttachmentOperation extends RetrieveArtifactAttachmentOperation {

    @Inject
    private BlueprintRestClient restClientProvider;

    @Override
    protected void retrieveAttachment(ArtifactHandle artifactHandle, Attachment attachment, ContentSink contentSink)
            throws IOException {
        String attachmentId = attachment.getAttributeChecked(AttachmentFields.ID);

        String url = getAttachmentUrl(artifactHandle, attachmentId);
        RestClient restClient = restClientProvider.getRestClient();
        restClient.createGet(url).executeStreamInto(contentSink);
    }

    protected static String getAttachmentUrl(ArtifactHandle artifactHandle, String attachmentId) {
        BlueprintArtifactUrlBuilder urlBuilder = new BlueprintArtifactUrlBuilder().forArtifact(artifactHandle);

        // The fixed id of the synthetic diagram image maps to the artifact image URL, and every
        // other id is treated as a stored attachment. Because the literal is compared first, a
        // null id takes the attachment branch instead of throwing here.
        if ("artifact-image-attachment".equals(attachmentId)) {
            return urlBuilder.toArtifactImageUrl();
        } else {
            return urlBuilder.forAttachment(attachmentId).toAttachmentUrl();
        }
    }
}
