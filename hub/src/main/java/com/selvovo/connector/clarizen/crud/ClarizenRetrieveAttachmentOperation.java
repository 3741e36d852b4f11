/*
 * Streams an attachment's content in two requests. The first is a GET to /files/download with the
 * attachment's ID as DocumentId, which returns a document whose fileInformation map carries a url.
 * That url is then fetched with an octet-stream Accept header, and the response body is written
 * into the content sink.
 */
package com.selvovo.connector.clarizen.crud;

import com.google.common.base.Preconditions;
import com.selvovo.artifacts.ArtifactHandle;
import com.selvovo.artifacts.exceptions.ArtifactNotFoundException;
import com.selvovo.artifacts.exceptions.AttachmentNotFoundException;
import com.selvovo.artifacts.io.ContentSink;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.spi.attachment.RetrieveArtifactAttachmentOperation;
import com.selvovo.artifacts.types.Attachment;
import com.selvovo.connector.clarizen.model.ClarizenItem;
import com.selvovo.connector.clarizen.schema.ClarizenAttachmentSchema;

import java.io.IOException;
import java.text.MessageFormat;
import java.util.Map;

import javax.inject.Inject;

public class ClarizenRetrieveAttachmentOperation extends RetrieveArtifactAttachmentOperation {

    @Inject
    private RestClient client;

    @Override
    protected void retrieveAttachment(ArtifactHandle artifactHandle, Attachment attachment,
            ContentSink contentSink) throws IOException, ArtifactNotFoundException, AttachmentNotFoundException {
        // The download URL is resolved before this request is created, so a failure in that lookup
        // means nothing is written to the sink.
        client.createGet(retrieveDownloadUrl(attachment))
                .httpHeader("Accept", "application/octet-stream").executeStreamInto(contentSink);
    }

    private String retrieveDownloadUrl(Attachment attachment) {

        ClarizenItem document = client.doGet(
                MessageFormat.format(
                        "/files/download?DocumentId={0}", attachment.getAttribute(ClarizenAttachmentSchema.ID)),
                ClarizenItem.class);
        // checkNotNull throws NullPointerException when the response has no fileInformation map;
        // the url entry is cast to String as it comes.
        return (String) ((Map) Preconditions.checkNotNull(document.getAttributeAsMap("fileInformation"))).get("url");
    }

}
