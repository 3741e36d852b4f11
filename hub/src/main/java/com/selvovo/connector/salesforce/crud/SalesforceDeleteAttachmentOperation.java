/*
 * Deletes one Salesforce attachment by reading its stored attachment-type attribute and sending a
 * REST DELETE to the matching sObject endpoint. ATTACHMENT records are removed through the
 * Attachment resource and FILE records through the ContentDocument resource. Both requests are
 * addressed by the attachment's ID attribute.
 */
package com.selvovo.connector.salesforce.crud;

import com.selvovo.artifacts.ArtifactHandle;
import com.selvovo.artifacts.exceptions.ArtifactNotFoundException;
import com.selvovo.artifacts.exceptions.AttachmentNotFoundException;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.spi.attachment.DeleteArtifactAttachmentOperation;
import com.selvovo.artifacts.types.Attachment;
import com.selvovo.connector.salesforce.options.SalesforceAttachmentTypes;
import com.selvovo.connector.salesforce.schema.SalesforceAttachmentSchema;
import com.selvovo.connector.salesforce.schema.SalesforceFieldTemplates;

import java.text.MessageFormat;

import javax.inject.Inject;

public class SalesforceDeleteAttachmentOperation extends DeleteArtifactAttachmentOperation {

	@Inject
	private RestClient client;

	@Override
	protected void deleteAttachment(ArtifactHandle artifactHandle, Attachment attachment)
			throws ArtifactNotFoundException, AttachmentNotFoundException {

		String attachmentType = attachment.getAttributeChecked(SalesforceFieldTemplates.ATTACHMENT_TYPE);
		// valueOf throws IllegalArgumentException for a type string that matches no enum constant,
		// so that case never reaches the default branch. The default branch only handles enum
		// constants other than ATTACHMENT and FILE.
		switch (SalesforceAttachmentTypes.valueOf(attachmentType)) {
		case ATTACHMENT:
			client.createDelete("/sobjects/Attachment/{attachmentId}", attachmentId(attachment)).execute(Void.class);
			break;
		case FILE:
			// For files, the DELETE is sent to the ContentDocument resource using the same ID
			// attribute that the Attachment branch uses.
			client.createDelete("/sobjects/ContentDocument/{attachmentId}", attachmentId(attachment))
					.execute(Void.class);
			break;
		default:
			throw new IllegalArgumentException(
					MessageFormat.format(
							"Found attachment with type {0}. Only types {1} and {2} are supported.", attachmentType,
							SalesforceAttachmentTypes.ATTACHMENT, SalesforceAttachmentTypes.FILE));
		}
	}

	private String attachmentId(Attachment attachment) {
		return attachment.getAttributeChecked(SalesforceAttachmentSchema.ID);
	}
}
