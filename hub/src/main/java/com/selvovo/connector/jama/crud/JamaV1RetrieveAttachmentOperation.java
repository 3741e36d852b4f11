/*
 * Returns the download URL template for an attachment, but only after a GET of the owning item
 * succeeds. Embedded attachments, whose id starts with "embedded-", go through the files endpoint
 * with their location as the url parameter. All other attachments use the attachment file
 * endpoint. The injected client is also handed to the base class through getRestClient.
 */
package com.selvovo.connector.jama.crud;

import com.selvovo.artifacts.ArtifactHandle;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.schema.AttachmentFields;
import com.selvovo.artifacts.types.Attachment;
import com.selvovo.connector.jama.model.rest.JamaRestRetrievedItem;

import java.net.URI;

import javax.inject.Inject;

public class JamaV1RetrieveAttachmentOperation extends JamaRetrieveAttachmentOperation {
	@Inject
	private RestClient restClient;

	@Override
	protected String getAttachmentUrl(ArtifactHandle artifactHandle, Attachment attachment) {
		// The item is read first, so no URL is returned unless that read succeeds.
		checkItemExists();

		// Embedded attachments are fetched through their location
		String id = attachment.getAttributeChecked(AttachmentFields.ID);
		if (id.startsWith("embedded-")) {
			URI location = attachment.getAttributeChecked(AttachmentFields.LOCATION);
			return "{#base}/files?url=" + location.toString();
		}
		return "{#base}/attachments/{#attachment-id}/file";
	}

	private void checkItemExists() {
		String path = "{#base}/items/{#$id}";
		JamaRestRetrievedItem retrievedItem = restClient.doGet(path, JamaRestRetrievedItem.class);
		// The returned item is discarded; only the read and this call matter.
		retrievedItem.getItem(); // sanity check
	}

	@Override
	protected RestClient getRestClient() {
		return restClient;
	}

}
