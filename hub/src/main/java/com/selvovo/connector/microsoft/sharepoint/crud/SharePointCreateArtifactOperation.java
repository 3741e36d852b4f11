/*
 * Creates a SharePoint list item from an artifact delta and returns a handle for it. The list
 * comes from the delta's project attribute, ListItemConverter builds the body, and the body is
 * posted to the list's items URL through the digest-aware client. The new item's id from the
 * response, together with the list, forms the handle that the other operations in this package
 * read back.
 */
package com.selvovo.connector.microsoft.sharepoint.crud;

import com.google.common.base.Preconditions;
import com.selvovo.artifacts.Artifact;
import com.selvovo.artifacts.ArtifactDelta;
import com.selvovo.artifacts.ArtifactHandle;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.spi.artifact.CreateArtifactOperation;
import com.selvovo.artifacts.spi.authentication.AuthenticationStateProvider;
import com.selvovo.artifacts.spi.conversion.Conversions;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.microsoft.authentication.SharePointDigestRestClient;
import com.selvovo.connector.microsoft.sharepoint.SharePointUrlBuilder;
import com.selvovo.connector.microsoft.sharepoint.model.OData;
import com.selvovo.connector.microsoft.sharepoint.model.ODataResponse;
import com.selvovo.connector.microsoft.sharepoint.schema.SharePointFieldTemplates;

import java.util.Map;

import javax.inject.Inject;

public class SharePointCreateArtifactOperation extends CreateArtifactOperation {

    @Inject
    private RestClient client;

    @Inject
    private Conversions conversions;

    @Inject
    private AuthenticationStateProvider authProvider;

    @Override
    protected ArtifactHandle createArtifact(ArtifactDelta delta) {
        // The delta is turned into an artifact only to read the required project attribute, which
        // must hold the target list.
        Artifact artifact = delta.toArtifact();
        ValueWithLabel spList = artifact.getAttributeChecked(ArtifactFields.PROJECT);
        Map<String, Object> listItem = ListItemConverter.buildListItem(delta, spList, conversions.forEntity(delta));
        String url = new SharePointUrlBuilder().forList(spList).toItemsUrl();
        // Posting goes through SharePointDigestRestClient, which wraps the injected client and
        // authentication state, rather than through the plain client.
        ODataResponse response = new SharePointDigestRestClient(client, authProvider).doPost(url, listItem,
                ODataResponse.class);
        // A null response fails here with a NullPointerException from checkNotNull, before any
        // handle is built.
        return createArtifactHandle(spList, Preconditions.checkNotNull(response).getData());
    }

    private ArtifactHandle createArtifactHandle(ValueWithLabel spList, OData data) {
        // The handle carries exactly the list and the item id, the two attributes that retrieve,
        // attachment and delete operations read from it.
        return newHandleBuilder().setAttribute(ArtifactFields.PROJECT, spList)
                .setAttribute(SharePointFieldTemplates.HANDLE_ID, data.getId()).create();
    }

}
