/*
 * Uploads an attachment by streaming its content as the body of a POST to the attachment endpoint.
 * The Content-Type header is set from the attachment's guessed media type, and the request's
 * cookies are blanked first.
 */
package com.selvovo.connector.servicenow.servicedesk.crud;

import com.selvovo.artifacts.ArtifactHandle;
import com.selvovo.artifacts.io.ContentSource;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.rest.RestRequest;
import com.selvovo.artifacts.rest.data.StreamingPayload;
import com.selvovo.artifacts.spi.attachment.CreateArtifactAttachmentOperation;
import com.selvovo.artifacts.types.Attachment;

import java.io.IOException;
import java.net.HttpCookie;

import javax.inject.Inject;

public class ServiceDeskCreateAttachmentOperation extends CreateArtifactAttachmentOperation {

	@Inject
	private RestClient restClient;

	@Override
	protected void createAttachment(ArtifactHandle artifactHandle, Attachment attachment, ContentSource source) throws IOException {
		// The target table, record sys id and file name are written as placeholders in the URL
		// template rather than concatenated here.
		RestRequest request = restClient.createPost("/api/now/v1/attachment/file?table_name={#$type}&table_sys_id={#sys_id}&file_name={#attachment-filename}")
				.httpHeader("Content-Type", guessMediaType(attachment).toString());
		// Runs before execute, so the blanked cookies are in place when the upload is sent.
		clearCookies(request);

		request.execute(Void.class, StreamingPayload.create(source));
	}

	private void clearCookies(RestRequest request) {
		// Each cookie name already on the request is added again with an empty value.
		request.getCookieNames().stream().map(name -> new HttpCookie(name, "")).forEach(request::addCookie);
	}
}
