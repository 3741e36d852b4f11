/*
 * Uploads a file attachment to a QaComplete artifact. createAttachment reads project, type and id
 * from the artifact handle, builds the attachments URL, and POSTs a streaming multipart payload
 * built by createPayload, ignoring the response. The payload carries an optional Comments part,
 * then a Title part chosen by getTitle, then the file content.
 */
package com.selvovo.connector.smartbear.qacomplete.crud;

import com.selvovo.artifacts.ArtifactHandle;
import com.selvovo.artifacts.io.ContentSource;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.rest.data.StreamingMultipartPayload;
import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.schema.AttachmentFields;
import com.selvovo.artifacts.spi.attachment.CreateArtifactAttachmentOperation;
import com.selvovo.artifacts.types.Attachment;
import com.selvovo.connector.smartbear.qacomplete.QaCompleteUrl;
import com.selvovo.connector.smartbear.qacomplete.schema.QaCompleteArtifactHandleSchema;
import com.selvovo.connector.smartbear.qacomplete.schema.QaCompleteAttachmentCreationSchema;

import java.io.IOException;

import javax.inject.Inject;

public class QaCompleteCreateAttachmentOperation extends CreateArtifactAttachmentOperation {
	@Inject
	private RestClient client;

	@Override
	protected void createAttachment(ArtifactHandle artifactHandle, Attachment attachment, ContentSource contentSource)
			throws IOException {
		StreamingMultipartPayload payload = createPayload(attachment, contentSource);

		String project = artifactHandle.getAttributeChecked(ArtifactFields.PROJECT).getId();
		String type = artifactHandle.getAttributeChecked(ArtifactFields.TYPE).getId();
		// The id is read through QaCompleteArtifactHandleSchema.ID here, whereas the create and
		// delete operations use QaCompleteFieldTemplates.ID.
		Long id = (artifactHandle.getAttributeChecked(QaCompleteArtifactHandleSchema.ID));

		String url = new QaCompleteUrl().forAttachments(project, type, id);
		// Void.class means nothing is read from the response.
		client.createPost(url).execute(Void.class, payload);

	}

	private StreamingMultipartPayload createPayload(Attachment attachment, ContentSource contentSource) {
		StreamingMultipartPayload payload = StreamingMultipartPayload.create();

		// add comments if present
		String comments = attachment.getAttribute(QaCompleteAttachmentCreationSchema.COMMENTS);
		// A null comment is simply omitted, so no Comments part is sent in that case.
		if (comments != null) {
			payload.addPart("Comments", comments);
		}

		// add title
		String title = getTitle(attachment);
		payload.addPart("Title", title);

		// The file part pairs the attachment's file name with its content source.
		payload.addPart("File", attachment.getFilename(), contentSource);
		return payload;
	}

	/**
	 * Uses the description as title, or the file name if there is no description.
	 */
	private String getTitle(Attachment attachment) {
		String title;
		// Example: an empty description with file "trace.log" yields the title "trace.log".
		if (attachment.isAttributeEmpty(AttachmentFields.DESCRIPTION)) {
			title = attachment.getFilename();
		} else {
			title = attachment.getAttributeChecked(AttachmentFields.DESCRIPTION);
		}
		return title;
	}
}
