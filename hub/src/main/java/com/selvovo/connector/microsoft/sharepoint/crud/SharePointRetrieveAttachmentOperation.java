/*
 * Streams the content of one SharePoint list item attachment into the caller's sink. The list and
 * item id come from the handle, and the attachment is addressed by its ID attribute. A GET on the
 * attachment fetch URL writes the response body straight into the sink.
 */
package com.selvovo.connector.microsoft.sharepoint.crud;

import com.selvovo.artifacts.ArtifactHandle;
import com.selvovo.artifacts.exceptions.ArtifactNotFoundException;
import com.selvovo.artifacts.exceptions.AttachmentNotFoundException;
import com.selvovo.artifacts.io.ContentSink;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.schema.AttachmentFields;
import com.selvovo.artifacts.spi.attachment.RetrieveArtifactAttachmentOperation;
import com.selvovo.artifacts.types.Attachment;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.microsoft.sharepoint.SharePointUrlBuilder;
import com.selvovo.connector.microsoft.sharepoint.schema.SharePointFieldTemplates;

import java.io.IOException;

import javax.inject.Inject;

public class SharePointRetrieveAttachmentOperation extends RetrieveArtifactAttachmentOperation {

    @Inject
    private RestClient client;

    @Override
    protected void retrieveAttachment(ArtifactHandle handle, Attachment attachment, ContentSink contentSink)
            throws IOException, ArtifactNotFoundException, AttachmentNotFoundException {
        ValueWithLabel spList = handle.getAttributeChecked(ArtifactFields.PROJECT);
        String itemId = handle.getAttributeChecked(SharePointFieldTemplates.HANDLE_ID);
        String filename = attachment.getAttributeChecked(AttachmentFields.ID);
        String url = new SharePointUrlBuilder().forList(spList).forItem(itemId).forAttachment(filename)
                .toAttachmentFetchUrl();
        // The body is streamed rather than buffered, and the read uses the injected client
        // directly, without the digest wrapper that create and delete use.
        client.createGet(url).executeStreamInto(contentSink);
    }

}
