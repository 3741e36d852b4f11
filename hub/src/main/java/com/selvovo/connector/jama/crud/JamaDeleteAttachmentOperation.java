/*
 * Deletes one attachment from a Jama item by sending a DELETE to the attachment URL, which is
 * built from the handle's item id and the attachment's id.
 */
package com.selvovo.connector.jama.crud;

import com.selvovo.artifacts.ArtifactHandle;
import com.selvovo.artifacts.exceptions.ArtifactNotFoundException;
import com.selvovo.artifacts.exceptions.AttachmentNotFoundException;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.schema.AttachmentFields;
import com.selvovo.artifacts.spi.attachment.DeleteArtifactAttachmentOperation;
import com.selvovo.artifacts.types.Attachment;
import com.selvovo.connector.jama.schema.JamaFieldTemplates;

import java.text.MessageFormat;

import javax.inject.Inject;

public class JamaDeleteAttachmentOperation extends DeleteArtifactAttachmentOperation {
    @Inject
    private RestClient restClient;

    @Override
    protected void deleteAttachment(ArtifactHandle artifactHandle, Attachment attachment)
	    throws ArtifactNotFoundException, AttachmentNotFoundException {
	// delete attachment on this artifact
	Long itemId = artifactHandle.getAttributeChecked(JamaFieldTemplates.ID);

	String attachmentItemId = attachment.getAttributeChecked(AttachmentFields.ID);
	// The quotes stop MessageFormat from reading {#base} as an argument, so it is kept literally.
	// The item id is passed as a string to avoid locale grouping: 12345 stays "12345" and doesn't
	// become "12,345".
	String url = MessageFormat.format("'{#base}'/items/{0}/attachments/{1}", Long.toString(itemId), attachmentItemId);
	restClient.createDelete(url).execute(Void.class);
    }
}
