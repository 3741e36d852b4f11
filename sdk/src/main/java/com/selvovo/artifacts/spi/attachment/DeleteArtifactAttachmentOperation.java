package com.selvovo.artifacts.spi.attachment;

import com.selvovo.artifacts.ArtifactHandle;
import com.selvovo.artifacts.exceptions.ArtifactNotFoundException;
import com.selvovo.artifacts.exceptions.AttachmentNotFoundException;
import com.selvovo.artifacts.spi.artifact.ArtifactOperationSupport;
import com.selvovo.artifacts.types.Attachment;

/**
 * Removes an attachment from the artifact of a handle.
 */
public abstract class DeleteArtifactAttachmentOperation extends ArtifactOperationSupport {

	/**
	 * ArtifactNotFoundException and AttachmentNotFoundException both go out of execute unchanged
	 * to the runtime.
	 */
	protected abstract void deleteAttachment(ArtifactHandle artifactHandle, Attachment attachment)
			throws ArtifactNotFoundException, AttachmentNotFoundException;

	/**
	 * Called by the runtime.
	 */
	public void execute(ArtifactHandle artifactHandle, Attachment attachment)
			throws ArtifactNotFoundException, AttachmentNotFoundException {
		deleteAttachment(artifactHandle, attachment);
	}
}
