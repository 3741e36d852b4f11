/*
 * Streams one attachment's content from QaComplete into a content sink. Project, type and artifact
 * id come from the artifact handle, and the attachment id from the attachment. The GET sends
 * Accept: application/octet-stream to request the raw file content. A ConnectorException caused by
 * an IOException becomes a RetryOperationException; any other ConnectorException is rethrown
 * unchanged.
 */
package com.selvovo.connector.smartbear.qacomplete.crud;

import com.selvovo.artifacts.ArtifactHandle;
import com.selvovo.artifacts.exceptions.ArtifactNotFoundException;
import com.selvovo.artifacts.exceptions.AttachmentNotFoundException;
import com.selvovo.artifacts.exceptions.ConnectorException;
import com.selvovo.artifacts.io.ContentSink;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.schema.AttachmentFields;
import com.selvovo.artifacts.spi.attachment.RetrieveArtifactAttachmentOperation;
import com.selvovo.artifacts.spi.exceptions.RetryOperationException;
import com.selvovo.artifacts.types.Attachment;
import com.selvovo.connector.smartbear.qacomplete.QaCompleteUrl;
import com.selvovo.connector.smartbear.qacomplete.schema.QaCompleteArtifactHandleSchema;

import java.io.IOException;

import javax.inject.Inject;

public class QaCompleteRetrieveAttachmentOperation extends RetrieveArtifactAttachmentOperation {

	@Inject
	private RestClient restClient;

	@Override
	protected void retrieveAttachment(ArtifactHandle artifactHandle, Attachment attachment, ContentSink contentSink)
			throws IOException, ArtifactNotFoundException, AttachmentNotFoundException {

		String projectId = artifactHandle.getAttributeChecked(ArtifactFields.PROJECT).getId();
		String typeId = artifactHandle.getAttributeChecked(ArtifactFields.TYPE).getId();
		Long artifactId = artifactHandle.getAttributeChecked(QaCompleteArtifactHandleSchema.ID);

		String attachmentId = attachment.getAttributeChecked(AttachmentFields.ID);

		try {
			// The response body is streamed straight into the sink rather than being built into a
			// model object.
			restClient
					.createGet(new QaCompleteUrl().forAttachment(projectId, typeId, artifactId, attachmentId))
					.httpHeader("Accept", "application/octet-stream").executeStreamInto(contentSink);
		} catch (ConnectorException e) {
			// Only I/O causes are treated as retryable; a failure with any other cause propagates
			// as it was thrown.
			if (e.getCause() instanceof IOException) {
				throw new RetryOperationException(e);
			} else {
				throw e;
			}
		}
	}
}
