/*
 * Uploads a new attachment to a Tosca artifact. The handle supplies the workspace, which selects
 * the gateway, and the artifact's unique id, which names the upload target. The attachment
 * supplies the file name, and the content source supplies the bytes, wrapped in a payload.
 */
package com.selvovo.connector.tricentis.tosca.crud;

import com.selvovo.artifacts.ArtifactHandle;
import com.selvovo.artifacts.io.ContentSource;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.rest.data.StreamingPayload;
import com.selvovo.artifacts.spi.attachment.CreateArtifactAttachmentOperation;
import com.selvovo.artifacts.types.Attachment;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.tricentis.tosca.crud.gateway.ToscaGateway;
import com.selvovo.connector.tricentis.tosca.schema.ToscaFieldTemplates;

import java.io.IOException;

import javax.inject.Inject;

public class ToscaCreateAttachmentOperation extends CreateArtifactAttachmentOperation {

	@Inject
	private RestClient client;

	@Override
	protected void createAttachment(ArtifactHandle handle, Attachment attachment, ContentSource source)
			throws IOException {
		ValueWithLabel workspace = handle.getAttributeChecked(ToscaFieldTemplates.WORKSPACE);
		ToscaGateway gateway = ToscaGateway.create(client, workspace.getId());
		
		String artifactId = handle.getAttributeChecked(ToscaFieldTemplates.UNIQUE_ID);
		// The file name is sent as the attachment holds it, and the content source is passed
		// inside the payload rather than read in this method.
		gateway.uploadAttachment(artifactId, attachment.getFilename(), StreamingPayload.create(source));
	}
}
