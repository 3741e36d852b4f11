/*
 * Deletes one attachment from a SharePoint list item by sending a DELETE to the attachment URL
 * through the digest-aware client. The list and item id come from the handle that creation
 * produced, and the attachment is addressed by its ID attribute.
 */
package com.selvovo.connector.microsoft.sharepoint.crud;

import com.selvovo.artifacts.ArtifactHandle;
import com.selvovo.artifacts.exceptions.ArtifactNotFoundException;
import com.selvovo.artifacts.exceptions.AttachmentNotFoundException;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.schema.AttachmentFields;
import com.selvovo.artifacts.spi.attachment.DeleteArtifactAttachmentOperation;
import com.selvovo.artifacts.spi.authentication.AuthenticationStateProvider;
import com.selvovo.artifacts.types.Attachment;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.microsoft.authentication.SharePointDigestRestClient;
import com.selvovo.connector.microsoft.sharepoint.SharePointUrlBuilder;
import com.selvovo.connector.microsoft.sharepoint.schema.SharePointFieldTemplates;

import javax.inject.Inject;

public class SharePointDeleteAttachmentOperation extends DeleteArtifactAttachmentOperation {

    @Inject
    private RestClient client;

    @Inject
    private AuthenticationStateProvider authProvider;

    @Override
    protected void deleteAttachment(ArtifactHandle handle, Attachment attachment)
            throws ArtifactNotFoundException, AttachmentNotFoundException {
        ValueWithLabel spList = handle.getAttributeChecked(ArtifactFields.PROJECT);
        String itemId = handle.getAttributeChecked(SharePointFieldTemplates.HANDLE_ID);
        // The attachment's ID attribute is used as the file name segment of the URL.
        String filename = attachment.getAttributeChecked(AttachmentFields.ID);
        String url = new SharePointUrlBuilder().forList(spList).forItem(itemId).forAttachment(filename)
                .toAttachmentUrl();
        // Unlike retrieval, which uses the plain client, the delete goes through
        // SharePointDigestRestClient built from the injected client and authentication state.
        new SharePointDigestRestClient(client, authProvider).doDelete(url);
    }
}
