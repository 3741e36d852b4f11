/*
 * Uploads an attachment to a bug. The payload is built from every field in the attachment's
 * schema, plus a guessed content_type and the file content as base64 "data". It is then POSTed to
 * the bug's attachment endpoint and the response body is discarded.
 */
package com.selvovo.connector.mozilla.bugzilla.crud;

import com.google.common.io.ByteStreams;
import com.selvovo.artifacts.ArtifactHandle;
import com.selvovo.artifacts.io.ContentSource;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.spi.attachment.CreateArtifactAttachmentOperation;
import com.selvovo.artifacts.spi.conversion.Conversions;
import com.selvovo.artifacts.types.Attachment;
import com.selvovo.connector.mozilla.bugzilla.convert.BugzillaToPayloadConverter;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Map;

import javax.inject.Inject;

public class BugzillaCreateAttachmentOperation extends CreateArtifactAttachmentOperation {

	@Inject
	private Conversions conversions;

	@Inject
	private RestClient client;

	@Override
	protected void createAttachment(ArtifactHandle artifactHandle, Attachment attachment, ContentSource source)
			throws IOException {
		Map<String, Object> attachmentPayload = convertToRestPayload(attachment, source);

		// Void.class means nothing from the response is read back, so no id of the created
		// attachment is kept here.
		client.createPost("/bug/{#id}/attachment").execute(Void.class, attachmentPayload);
	}

	private Map<String, Object> convertToRestPayload(Attachment attachment, ContentSource source)
			throws IOException {
		// content_type comes from the inherited guessMediaType, converted to its string form,
		// rather than from any attachment field.
		return BugzillaToPayloadConverter
				.convert(conversions.forEntity(attachment), attachment.getSchema().getFields())
				.addToPayload("content_type", guessMediaType(attachment).toString())
				.addToPayload("data", getBase64AttachmentData(source))
				.getPayload();
	}

	private String getBase64AttachmentData(ContentSource source) throws IOException {
		// try-with-resources closes the source stream even when reading fails, and the IOException
		// then propagates to the caller.
		try (InputStream stream = source.openStream()) {
			// The whole file is read into memory before encoding, so memory use grows with the
			// attachment size.
			byte[] bytes = ByteStreams.toByteArray(stream);
			// Base64 output is plain ASCII, so decoding it as UTF-8 gives the same text; for
			// example, the bytes of "Man" become "TWFu".
			return new String(Base64.getEncoder().encode(bytes), StandardCharsets.UTF_8.name());
		}
	}

}
