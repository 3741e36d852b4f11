/*
 * Streams an attachment's content into a content sink. It reads the download URL stored on the
 * attachment and issues a GET for that address through the injected REST client.
 */
package com.selvovo.connector.pivotal.tracker.crud;

import com.selvovo.artifacts.ArtifactHandle;
import com.selvovo.artifacts.exceptions.ArtifactNotFoundException;
import com.selvovo.artifacts.exceptions.AttachmentNotFoundException;
import com.selvovo.artifacts.io.ContentSink;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.spi.attachment.RetrieveArtifactAttachmentOperation;
import com.selvovo.artifacts.types.Attachment;
import com.selvovo.connector.pivotal.tracker.schema.PivotalAttachmentSchema;

import java.io.IOException;
import java.net.URI;

import javax.inject.Inject;

public class PivotalRetrieveAttachmentOperation extends RetrieveArtifactAttachmentOperation {

    @Inject
    private RestClient client;

    @Override
    protected void retrieveAttachment(ArtifactHandle artifactHandle, Attachment attachment, ContentSink contentSink)
            throws IOException, ArtifactNotFoundException, AttachmentNotFoundException {
        URI url = attachment.getAttributeChecked(PivotalAttachmentSchema.DOWNLOAD_URL);
        // The base path is set to empty so only the download URL string forms the request address.
        // The response body is streamed straight into the sink, and nothing is returned.
        client.withBasePath("").createGet(url.toString()).executeStreamInto(contentSink);
    }
}
