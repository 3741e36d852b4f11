package com.selvovo.connector.jama.crud;

import com.google.common.base.Preconditions;
import com.google.common.base.Strings;
import com.selvovo.artifacts.ArtifactHandle;
import com.selvovo.artifacts.exceptions.ConnectorException;
import com.selvovo.artifacts.io.ContentSource;
import com.selvovo.artifacts.rest.data.StreamingMultipartPayload;
import com.selvovo.artifacts.schema.AttachmentFields;
import com.selvovo.artifacts.spi.attachment.CreateArtifactAttachmentOperation;
import com.selvovo.artifacts.spi.conversion.Conversions;
import com.selvovo.artifacts.spi.conversion.ToModelValueConversion;
import com.selvovo.artifacts.types.Attachment;
import com.selvovo.connector.jama.model.JamaItem;
import com.selvovo.connector.jama.schema.JamaAttachmentSchema;
import com.selvovo.connector.jama.schema.JamaFieldTemplates;

import java.text.MessageFormat;

import javax.inject.Inject;

import org.eclipse.jdt.annotation.Nullable;

/**
 * Jama implementation of attachment creation operations which require several requests (metadata, file data and
 * linking to the item).
 */
public abstract class JamaCreateAttachmentOperation extends CreateArtifactAttachmentOperation {
    @Inject
    private Conversions conversions;

    /**
     * Steps run in order: metadata, then file upload, then link to the item. A failure after the
     * metadata step leaves an attachment that is not linked to the item.
     */
    @Override
    public void createAttachment(ArtifactHandle artifactHandle, Attachment attachment, ContentSource source) {
	Long itemId = artifactHandle.getAttributeChecked(JamaFieldTemplates.ID);
	JamaItem item = getItemById(itemId);

	ToModelValueConversion conversion = conversions.forEntity(attachment);
	String attachmentName = getAttachmentFilename(conversion);

	String attachmentDescription = attachment.getAttribute(JamaAttachmentSchema.DESCRIPTION);
	String newAttachmentUrl = createAttachmentMetadata(attachment, item, attachmentName, attachmentDescription);
	uploadAttachment(source, newAttachmentUrl, conversion);
	createAttachmentForItem(item, newAttachmentUrl);

    }

    /**
     * The attachment's name is preferred; an empty or null name falls back to the filename, and a
     * null filename fails.
     */
    private String getAttachmentFilename(ToModelValueConversion conversion) {
	String attachmentName = conversion.convertValueOf(JamaAttachmentSchema.NAME).to(String.class);
	if (Strings.isNullOrEmpty(attachmentName)) {
	    attachmentName = conversion.convertValueOf(AttachmentFields.FILENAME).to(String.class);
	}
	return Preconditions.checkNotNull(attachmentName);
    }

    /**
     * Get the JamaItem by calling the Jama REST API.
     */
    protected abstract JamaItem getItemById(Long itemId);

    /**
     * Create the metadata for the attachment.
     * 
     * @param attachment
     *            MFS attachment
     * @param item
     *            JamaItem to add the attachment too
     * @param attachmentName
     *            Name for the attachment
     * @param attachmentDescription
     *            Description for the attachment
     * @return URL to use for the attachment itself
     */
    protected abstract String createAttachmentMetadata(Attachment attachment, JamaItem item, String attachmentName,
	    @Nullable String attachmentDescription);

    protected void uploadAttachment(ContentSource source, String newAttachmentUrl,
	    ToModelValueConversion attachmentConversion) {
	// The file is uploaded to the "/file" sub-resource of the URL returned by the metadata step.
	String attachmentFileUrl = newAttachmentUrl + "/file";
	String responseStatus;

	// Load the "file" part
	StreamingMultipartPayload payload = StreamingMultipartPayload.create();
	String filename = attachmentConversion.convertValueOf(AttachmentFields.FILENAME).to(String.class);

	// Always sent as generic binary, so the server does not rely on a declared content type.
	payload.addPart("file", Preconditions.checkNotNull(filename), source, "application/octet-stream");

	responseStatus = sendAttachmentPayload(attachmentFileUrl, payload);
	// Any status other than exactly "OK", including null, is treated as a failure.
	if (!"OK".equals(responseStatus)) {
	    throw new ConnectorException(MessageFormat.format(
		    "Got response ''{0}'' attempting to upload attachment file {1} with URL {2}", responseStatus,
		    filename, attachmentFileUrl));
	}
    }

    /**
     * Send the attachment payload.
     * 
     * @param url
     *            URL for the attachment
     * @param payload
     *            Data to sent
     * @return response status received (should be OK)
     */
    protected abstract String sendAttachmentPayload(String url, StreamingMultipartPayload payload);

    private void createAttachmentForItem(JamaItem item, String newAttachmentUrl) {
	// The attachment id is the numeric tail of the location URL returned by the metadata step.
	Long attachmentId = JamaUrlParser.getIdFromLocation(newAttachmentUrl);

	String responseStatus = linkAttachmentToItem(attachmentId);
	// Linking succeeds only on a "Created" status; anything else fails.
	if (!"Created".equals(responseStatus)) {
	    throw new ConnectorException(MessageFormat.format(
		    "Got response ''{0}'' attempting to create attachment ID {1} for item ID {2}", responseStatus,
		    attachmentId, Long.toString(Preconditions.checkNotNull(item.getId()))));
	}

    }

    /**
     * Called to actually link the attachment to an item
     * 
     * @return response status received (should be Created)
     */
    protected abstract String linkAttachmentToItem(Long attachmentId);

    /**
     * Helper for subclasses to check the metadata step; a null status counts as a failure.
     */
    protected void checkAttachmentCreated(@Nullable String responseStatus, String name, JamaItem item) {
	if (!"Created".equals(responseStatus)) {
	    throw new ConnectorException(MessageFormat.format(
		    "Got response ''{0}'' attempting to create attachment metadata with name {1} for project ID {2}",
		    responseStatus, name, Long.toString(Preconditions.checkNotNull(item.getProjectId()))));
	}

    }
}
