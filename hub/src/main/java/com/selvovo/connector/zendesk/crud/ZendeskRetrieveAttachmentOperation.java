/*
 * Streams one attachment's raw content. The download URI stored on the attachment becomes a GET
 * request, and the response body is written straight into the caller's ContentSink.
 */
package com.selvovo.connector.zendesk.crud;

import com.selvovo.artifacts.ArtifactHandle;
import com.selvovo.artifacts.exceptions.ArtifactNotFoundException;
import com.selvovo.artifacts.exceptions.AttachmentNotFoundException;
import com.selvovo.artifacts.io.ContentSink;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.rest.RestRequest;
import com.selvovo.artifacts.spi.attachment.RetrieveArtifactAttachmentOperation;
import com.selvovo.artifacts.types.Attachment;
import com.selvovo.connector.zendesk.schema.ZendeskAttachmentFields;

import java.io.IOException;
import java.net.URI;

import javax.inject.Inject;

public class ZendeskRetrieveAttachmentOperation extends RetrieveArtifactAttachmentOperation {
    @Inject
    private RestClient client;

    @Override
    protected void retrieveAttachment(ArtifactHandle artifactHandle, Attachment attachment, ContentSink contentSink)
            throws IOException, ArtifactNotFoundException, AttachmentNotFoundException {
        URI contentUrl = attachment.getAttributeChecked(ZendeskAttachmentFields.CONTENT_URL);
        // The stored URI is passed whole as the request target; the empty array means no
        // {placeholder} in it is substituted.
        RestRequest request = client.createGet(contentUrl.toString(), new Object[] {});
        // Send an empty Accept header for the raw content download
        request.httpHeader("Accept", "");
        request.executeStreamInto(contentSink);
    }

}
