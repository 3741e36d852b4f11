/*
 * Uploads attachment content to a UiPath item as a multipart POST. The request has an objectType
 * part with the handle's type id and a file part that streams the content source, using a media
 * type guessed from the attachment.
 */
package com.selvovo.connector.uipath.crud;

import com.selvovo.artifacts.ArtifactHandle;
import com.selvovo.artifacts.io.ContentSource;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.rest.data.StreamingMultipartPayload;
import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.spi.attachment.CreateArtifactAttachmentOperation;
import com.selvovo.artifacts.types.Attachment;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.uipath.crud.testcaselog.UiPathTestCaseLogIdBuilder;
import com.selvovo.connector.uipath.options.UiPathTypes;
import com.selvovo.connector.uipath.schema.UiPathFieldTemplates;

import java.io.IOException;

import javax.inject.Inject;

public class UiPathCreateAttachmentOperation extends CreateArtifactAttachmentOperation {

	@Inject
	private RestClient client;

	@Override
	protected void createAttachment(ArtifactHandle artifactHandle,
			Attachment attachment, ContentSource source) throws IOException {
		final StreamingMultipartPayload payload = StreamingMultipartPayload.create();
		// The type's id, not its label, goes into the objectType part.
		final String objectType = artifactHandle.getAttributeChecked(ArtifactFields.TYPE).getId();
		payload.addPart("objectType", objectType);
		payload.addPart("file", attachment.getFilename(), source, guessMediaType(attachment).getType());

		// Only the plain {id} placeholder gets an explicit argument, the item id from
		// retrieveArtifactId. The response body is ignored.
		client.createPost("/{#projectId}/attachments/{#type}/{id}/upload", retrieveArtifactId(artifactHandle))
			.execute(Void.class, payload);
	}

	private String retrieveArtifactId(ArtifactHandle handle) {
		String handleId = handle.getAttributeChecked(UiPathFieldTemplates.ID);
		if (UiPathTypes.isTestCaseLog(handle)) {
			// test case log handles carry a composite id
			return UiPathTestCaseLogIdBuilder.getTestCaseLogId(handleId);
		}
		// Items of other types send the handle id unchanged.
		return handleId;
	}

}
