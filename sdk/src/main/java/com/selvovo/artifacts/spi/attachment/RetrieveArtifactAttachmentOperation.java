package com.selvovo.artifacts.spi.attachment;

import com.selvovo.artifacts.ArtifactHandle;
import com.selvovo.artifacts.exceptions.ArtifactNotFoundException;
import com.selvovo.artifacts.exceptions.AttachmentNotFoundException;
import com.selvovo.artifacts.io.ContentSink;
import com.selvovo.artifacts.spi.artifact.ArtifactOperationSupport;
import com.selvovo.artifacts.types.Attachment;

import java.io.IOException;

/**
 * Writes the content of an attachment of the artifact of a handle to a sink.
 */
public abstract class RetrieveArtifactAttachmentOperation extends ArtifactOperationSupport {

	/**
	 * Writes the content to the given sink. IOException and both not-found exceptions go out of
	 * execute unchanged to the runtime.
	 */
	protected abstract void retrieveAttachment(ArtifactHandle artifactHandle, Attachment attachment,
			ContentSink contentSink) throws IOException, ArtifactNotFoundException, AttachmentNotFoundException;

	/**
	 * Called by the runtime.
	 */
	public void execute(ArtifactHandle artifactHandle, Attachment attachment, ContentSink contentSink)
			throws IOException, ArtifactNotFoundException, AttachmentNotFoundException {
		retrieveAttachment(artifactHandle, attachment, contentSink);
	}
}
