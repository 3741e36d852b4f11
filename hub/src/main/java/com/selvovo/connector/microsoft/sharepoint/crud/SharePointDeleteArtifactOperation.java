/*
 * Turns the handle's list and item id into one item URL and sends a single DELETE for it; nothing
 * from the call is read back, so the method returns normally unless the client throws.
 */
package com.selvovo.connector.microsoft.sharepoint.crud;

import com.selvovo.artifacts.ArtifactHandle;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.spi.artifact.DeleteArtifactOperation;
import com.selvovo.artifacts.spi.authentication.AuthenticationStateProvider;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.microsoft.authentication.SharePointDigestRestClient;
import com.selvovo.connector.microsoft.sharepoint.SharePointUrlBuilder;
import com.selvovo.connector.microsoft.sharepoint.schema.SharePointFieldTemplates;

import javax.inject.Inject;

/**
 * Deletes a list item identified by its list and item id in the handle.
 */
public class SharePointDeleteArtifactOperation extends DeleteArtifactOperation {

    @Inject
    private RestClient client;

    @Inject
    private AuthenticationStateProvider authProvider;

    @Override
    protected void deleteArtifact(ArtifactHandle handle) {
        // Reads the id under SharePointFieldTemplates.HANDLE_ID, the same key the create operation
        // writes, so handles it returns resolve here.
        String itemId = handle.getAttributeChecked(SharePointFieldTemplates.HANDLE_ID);
        ValueWithLabel spList = handle.getAttributeChecked(ArtifactFields.PROJECT);
        // Scopes the builder to the list before the item, the same order the other operations use.
        String url = new SharePointUrlBuilder().forList(spList).forItem(itemId).toItemUrl();
        // Issues the DELETE through the digest client, as the create operations do.
        new SharePointDigestRestClient(client, authProvider).doDelete(url);
    }

}
