/*
 * Writes changes from an artifact delta back to one SharePoint list item. The delta is turned into
 * a full artifact to read the list, the item id and the revision. The changed fields are turned
 * into a property map by ListItemConverter. That map is sent as a MERGE to the item URL through a
 * digest-aware client, with the revision string as the last argument.
 */
package com.selvovo.connector.microsoft.sharepoint.crud;

import com.selvovo.artifacts.Artifact;
import com.selvovo.artifacts.ArtifactDelta;
import com.selvovo.artifacts.exceptions.ArtifactNotFoundException;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.spi.artifact.UpdateArtifactOperation;
import com.selvovo.artifacts.spi.authentication.AuthenticationStateProvider;
import com.selvovo.artifacts.spi.conversion.Conversions;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.microsoft.authentication.SharePointDigestRestClient;
import com.selvovo.connector.microsoft.sharepoint.SharePointUrlBuilder;
import com.selvovo.connector.microsoft.sharepoint.schema.SharePointFieldTemplates;

import java.util.Map;

import javax.inject.Inject;

public class SharePointUpdateArtifactOperation extends UpdateArtifactOperation {

	@Inject
	private RestClient client;

	@Inject
	private Conversions conversions;

	@Inject
	private AuthenticationStateProvider authProvider;

	@Override
	protected void updateArtifact(ArtifactDelta artifactDelta) throws ArtifactNotFoundException {
		// The list, the item id and the revision are read from the full artifact, while only the
		// delta's fields go into the request body.
		Artifact artifact = artifactDelta.toArtifact();
		ValueWithLabel spList = artifact.getAttributeChecked(ArtifactFields.PROJECT);
		String itemId = artifact.getAttributeChecked(SharePointFieldTemplates.HANDLE_ID);

		// The URL is built from the list first and then the item, so both values are needed before
		// any request is made.
		String url = new SharePointUrlBuilder().forList(spList).forItem(itemId).toItemUrl();

		Map<String, Object> listItem = ListItemConverter.buildListItem(artifactDelta, spList, conversions.forEntity(artifactDelta));

		// A new digest client is built on each call around the injected client and authentication
		// state, so no digest client is kept between updates.
		new SharePointDigestRestClient(client, authProvider).doMerge(
				url,
				listItem,
				Void.class,
				artifact.getAttributeChecked(ArtifactFields.REVISION).getValue().toString());
	}
}
