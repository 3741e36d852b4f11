/*
 * Removes one attachment from a Tosca artifact by deleting the Tosca object whose id the
 * attachment carries. It uses a gateway bound to the workspace read from the artifact handle. The
 * artifact's own id is not used here, so only the workspace and the attachment id decide what is
 * deleted.
 */
package com.selvovo.connector.tricentis.tosca.crud;

import com.selvovo.artifacts.ArtifactHandle;
import com.selvovo.artifacts.exceptions.ArtifactNotFoundException;
import com.selvovo.artifacts.exceptions.AttachmentNotFoundException;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.schema.AttachmentFields;
import com.selvovo.artifacts.spi.attachment.DeleteArtifactAttachmentOperation;
import com.selvovo.artifacts.types.Attachment;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.tricentis.tosca.crud.gateway.ToscaGateway;
import com.selvovo.connector.tricentis.tosca.schema.ToscaFieldTemplates;

import javax.inject.Inject;

/**
 * DeleteArtifactAttachmentOperation of connectors.
 *
 */
public class ToscaDeleteAttachmentOperation extends DeleteArtifactAttachmentOperation {

	@Inject
	private RestClient client;

	@Override
	/**
	 * @see com.selvovo.artifacts.spi.attachment.DeleteArtifactAttachmentOperation#deleteAttachment(com.selvovo.artifacts.ArtifactHandle,
	 *      com.selvovo.artifacts.types.Attachment)
	 */
	protected void deleteAttachment(ArtifactHandle handle, Attachment attachment)
			throws ArtifactNotFoundException, AttachmentNotFoundException {
		ValueWithLabel workspace = handle.getAttributeChecked(ToscaFieldTemplates.WORKSPACE);
		// This id goes straight to deleteObject, so it must be the unique id of a Tosca object in
		// that workspace.
		String attachmentId = attachment.getAttributeChecked(AttachmentFields.ID);	
		ToscaGateway.create(client, workspace.getId()).deleteObject(attachmentId);
	}

}
