package com.selvovo.connector.zendesk.crud;

import com.google.common.base.Preconditions;
import com.selvovo.artifacts.io.ContentSource;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.rest.data.StreamingPayload;
import com.selvovo.artifacts.types.Attachment;
import com.selvovo.connector.zendesk.model.ZendeskUploadResponse;
import com.selvovo.connector.zendesk.schema.ZendeskAttachmentFields;

/**
 * Utility class to handle the two-step workflow to upload a file attachment to Zendesk from Artifacts.
 * 
 */
public class ZendeskFileUploader {

	private final RestClient client;

	public ZendeskFileUploader(RestClient client) {
		this.client = client;
	}

	/**
	 * Upload a file attachment, and receive a Zendesk attachment token corresponding to the new upload.
	 * 
	 * @param attachment object containing file metadata (size, filename, timestamp, etc.)
	 * @param source attachment contents
	 * @return String, an upload token which is used to attach uploaded files to ticket changes
	 */
	public String uploadFile(Attachment attachment, ContentSource source) {
		// The body is streamed from the source instead of being read into memory.
		StreamingPayload payload = StreamingPayload.create((source));
		String fileName = attachment.getAttributeChecked(ZendeskAttachmentFields.FILENAME);
		// Upload the file attachment to Zendesk. Zendesk will return a token that we can use to attach
		// the file to a comment for a service-side change event.
		ZendeskUploadResponse uploadResponse = client.createPost("/uploads.json?filename={0}", fileName).httpHeader(
				"Content-Type", "application/octet-stream").execute(ZendeskUploadResponse.class, payload).getPayload();
		// A response with no token fails here, because without it the file cannot be attached to a
		// comment.
		return Preconditions.checkNotNull(uploadResponse.getToken());
	}

}
