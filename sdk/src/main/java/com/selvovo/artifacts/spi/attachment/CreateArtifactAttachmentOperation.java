package com.selvovo.artifacts.spi.attachment;

import com.selvovo.artifacts.ArtifactHandle;
import com.selvovo.artifacts.exceptions.ArtifactNotFoundException;
import com.selvovo.artifacts.io.ContentSource;
import com.selvovo.artifacts.schema.AttachmentFields;
import com.selvovo.artifacts.spi.artifact.ArtifactOperationSupport;
import com.selvovo.artifacts.types.Attachment;
import com.selvovo.artifacts.types.MediaType;

import java.io.IOException;
import java.net.URLConnection;

/**
 * Adds an attachment, with the content of a source, to the artifact of a handle.
 */
public abstract class CreateArtifactAttachmentOperation extends ArtifactOperationSupport {

	private static final String OCTET_STREAM = "application/octet-stream";

	/**
	 * Must throw nothing but the declared exceptions and unchecked ones, since execute passes them
	 * on unchanged.
	 */
	protected abstract void createAttachment(ArtifactHandle artifactHandle, Attachment attachment,
			ContentSource source) throws IOException, ArtifactNotFoundException;

	/**
	 * Called by the runtime.
	 */
	public void execute(ArtifactHandle artifactHandle, Attachment attachment, ContentSource source)
			throws IOException, ArtifactNotFoundException {
		createAttachment(artifactHandle, attachment, source);
	}

	/**
	 * The media type of the attachment: the one it carries, else the one its file name suggests, else
	 * {@code application/octet-stream}.
	 */
	protected MediaType guessMediaType(Attachment attachment) {
		// Reads the media type only when the schema has that field and it holds a value.
		if (attachment.getSchema().hasField(AttachmentFields.MEDIA_TYPE)
				&& !attachment.isAttributeEmpty(AttachmentFields.MEDIA_TYPE)) {
			try {
				// A value that is not a media type falls through to the file name guess instead of
				// failing the upload.
				return MediaType.parse(attachment.getAttributeChecked(AttachmentFields.MEDIA_TYPE));
			} catch (IllegalArgumentException e) {
				// not a media type: guess from the file name
			}
		}
		String filename = attachment.getFilename();
		// guessContentTypeFromName goes by the name's extension and answers null when it knows
		// none. That case and a missing name both give application/octet-stream.
		String guessed = filename == null ? null : URLConnection.guessContentTypeFromName(filename);
		return MediaType.parse(guessed == null ? OCTET_STREAM : guessed);
	}
}
