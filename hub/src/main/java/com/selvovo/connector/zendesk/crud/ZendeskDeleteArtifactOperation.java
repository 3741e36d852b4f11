package com.selvovo.connector.zendesk.crud;

import com.selvovo.artifacts.ArtifactHandle;
import com.selvovo.artifacts.annotations.Blocking;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.spi.artifact.DeleteArtifactOperation;
import com.selvovo.connector.zendesk.options.ZendeskType;

import javax.inject.Inject;

public class ZendeskDeleteArtifactOperation extends DeleteArtifactOperation {

	@Inject
	private RestClient restClient;

	@Blocking
	@Override
	protected void deleteArtifact(ArtifactHandle handle) {
		// The {#id} placeholder gets no explicit argument here, so it is filled from the handle by
		// the client.
		restClient.createDelete("/{endpointName}/{#id}", ZendeskType.getEndpointName(handle)).execute(Void.class);

		// a deleted user is also removed from the list of deleted users, so it cannot be restored
		if (ZendeskType.isUser(handle)) {
			// The user is deleted a second time from the deleted-users list.
			restClient.createDelete("/deleted_users/{#id}.json").execute(Void.class);
		}
	}

}
