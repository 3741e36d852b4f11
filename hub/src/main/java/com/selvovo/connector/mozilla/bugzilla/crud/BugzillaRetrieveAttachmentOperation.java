/*
 * Streams one attachment's content into a sink. The Bugzilla attachment ID stored on the
 * attachment is used to fetch that single attachment, and its base64 data, when present, is
 * decoded and written to the sink.
 */
package com.selvovo.connector.mozilla.bugzilla.crud;

import com.selvovo.artifacts.ArtifactHandle;
import com.selvovo.artifacts.exceptions.ArtifactNotFoundException;
import com.selvovo.artifacts.exceptions.AttachmentNotFoundException;
import com.selvovo.artifacts.io.ContentSink;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.spi.attachment.RetrieveArtifactAttachmentOperation;
import com.selvovo.artifacts.types.Attachment;
import com.selvovo.connector.mozilla.bugzilla.model.BugzillaAttachment;
import com.selvovo.connector.mozilla.bugzilla.model.BugzillaAttachmentResponse;
import com.selvovo.connector.mozilla.bugzilla.schema.BugzillaAttachmentSchema;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Base64;

import javax.inject.Inject;

public class BugzillaRetrieveAttachmentOperation extends RetrieveArtifactAttachmentOperation {

	@Inject
	private RestClient client;

	@Override
	protected void retrieveAttachment(ArtifactHandle artifactHandle, Attachment attachment, ContentSink contentSink)
			throws IOException, ArtifactNotFoundException, AttachmentNotFoundException {
		// The attachment must already carry its Bugzilla ID, which comes from earlier retrieval.
		String attachmentId = attachment.getAttributeChecked(BugzillaAttachmentSchema.ID);

		BugzillaAttachment bugAttachment = client
				.doGet("/bug/attachment/" + attachmentId, BugzillaAttachmentResponse.class)
				.getSingleAttachmentChecked();

		// When the attachment has no data the sink is never opened and nothing is written.
		if (bugAttachment.hasData()) {
			try (OutputStream stream = contentSink.openStream()) {
				// The whole decoded content is held in memory before being written, and the stream
				// is closed afterwards.
				stream.write(Base64.getDecoder().decode(bugAttachment.getBase64DataAsString()));
			}
		}
	}
}
