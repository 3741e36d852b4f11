/*
 * Uploads one attachment to an existing SharePoint list item. The list and item id come from the
 * artifact handle, and the file name and byte size come from the attachment. The content is
 * streamed from the source in a POST to the item's attachment-add URL through the digest-aware
 * client, and nothing is read from the response.
 */
package com.selvovo.connector.microsoft.sharepoint.crud;

import com.selvovo.artifacts.ArtifactHandle;
import com.selvovo.artifacts.io.ContentSource;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.rest.data.StreamingPayload;
import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.schema.AttachmentFields;
import com.selvovo.artifacts.spi.attachment.CreateArtifactAttachmentOperation;
import com.selvovo.artifacts.spi.authentication.AuthenticationStateProvider;
import com.selvovo.artifacts.types.Attachment;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.microsoft.authentication.SharePointDigestRestClient;
import com.selvovo.connector.microsoft.sharepoint.SharePointUrlBuilder;
import com.selvovo.connector.microsoft.sharepoint.schema.SharePointArtifactHandleSchema;

import java.io.IOException;

import javax.inject.Inject;

public class SharePointCreateAttachmentOperation extends CreateArtifactAttachmentOperation {

    @Inject
    private RestClient client;

    @Inject
    private AuthenticationStateProvider authProvider;

    @Override
    protected void createAttachment(ArtifactHandle artifactHandle, Attachment attachment, ContentSource source)
            throws IOException {
        String filename = attachment.getAttributeChecked(AttachmentFields.FILENAME);
        // The size is read up front because the streaming payload is created from the source
        // together with this declared length.
        Long size = attachment.getAttributeChecked(AttachmentFields.SIZE);
        StreamingPayload payload = StreamingPayload.create(source, size);
        ValueWithLabel spList = artifactHandle.getAttributeChecked(ArtifactFields.PROJECT);
        String itemId = artifactHandle.getAttributeChecked(SharePointArtifactHandleSchema.HANDLE_ID);
        // The URL is built in the order list, item, attachment name; here the name is the FILENAME
        // attribute, whereas delete and retrieve address the attachment by its ID attribute.
        String url = new SharePointUrlBuilder().forList(spList).forItem(itemId).forAttachment(filename)
                .toAttachmentAddUrl();
        new SharePointDigestRestClient(client, authProvider).doPost(url, payload, Void.class);
    }

}
