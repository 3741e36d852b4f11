/*
 * Downloads an attachment in two requests. The first fetches the attachment record with opt_fields
 * limited to download_url, and the second streams a GET of that URL into the content sink.
 */
package com.selvovo.connector.asana.crud;

import com.selvovo.artifacts.ArtifactHandle;
import com.selvovo.artifacts.exceptions.ArtifactNotFoundException;
import com.selvovo.artifacts.exceptions.AttachmentNotFoundException;
import com.selvovo.artifacts.io.ContentSink;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.schema.AttachmentFields;
import com.selvovo.artifacts.spi.attachment.RetrieveArtifactAttachmentOperation;
import com.selvovo.artifacts.types.Attachment;
import com.selvovo.connector.asana.model.AsanaData;

import java.io.IOException;

import javax.inject.Inject;

public class AsanaRetrieveAttachmentOperation extends RetrieveArtifactAttachmentOperation {

	@Inject
	private RestClient restClient;

	@Override
	protected void retrieveAttachment(ArtifactHandle handle, Attachment attachment, ContentSink contentSink)
			throws IOException, ArtifactNotFoundException, AttachmentNotFoundException {

		// The attachment's ID attribute supplies the {gid} argument, and only the download_url
		// entry is read from the returned data.
		String downloadUrl = restClient.createGet("/attachments/{gid}?opt_fields=download_url",
				attachment.getAttributeChecked(AttachmentFields.ID)).execute(AsanaData.AsanaDataAttachment.class)
				.getPayload().getData().get("download_url").toString();

		// The second request goes to the returned URL and writes the response body straight into
		// the sink.
		restClient.createGet(downloadUrl).executeStreamInto(contentSink);
	}
}
