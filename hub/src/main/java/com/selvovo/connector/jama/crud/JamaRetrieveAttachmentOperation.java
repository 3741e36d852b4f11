package com.selvovo.connector.jama.crud;

import com.selvovo.artifacts.ArtifactHandle;
import com.selvovo.artifacts.exceptions.ArtifactNotFoundException;
import com.selvovo.artifacts.exceptions.AttachmentNotFoundException;
import com.selvovo.artifacts.io.ContentSink;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.spi.attachment.RetrieveArtifactAttachmentOperation;
import com.selvovo.artifacts.types.Attachment;

public abstract class JamaRetrieveAttachmentOperation extends RetrieveArtifactAttachmentOperation {

    /**
     * Streams the binary content straight into the sink, asking for octet-stream so the server
     * returns raw bytes.
     */
    @Override
    public void retrieveAttachment(ArtifactHandle artifactHandle, Attachment attachment, ContentSink contentSink)
            throws ArtifactNotFoundException, AttachmentNotFoundException {

        String attachmentUrl = getAttachmentUrl(artifactHandle, attachment);
        getRestClient().createGet(attachmentUrl).httpHeader("Accept", "application/octet-stream").executeStreamInto(
            contentSink);

    }

    /**
     * provide an implementation of this method to return the url of the specified attachment.
     */
    protected abstract String getAttachmentUrl(ArtifactHandle artifactHandle, Attachment attachment);

    /**
     * Implementers should provide an instance of a {@link RestClient}.
     * 
     * @return a {@link RestClient}
     */
    protected abstract RestClient getRestClient();

}
