package com.selvovo.artifacts.types;

import com.google.common.base.MoreObjects;
import com.google.common.base.Preconditions;
import com.selvovo.artifacts.ArtifactHandle;
import com.selvovo.artifacts.schema.AttachmentFields;

import java.util.Objects;

import org.eclipse.jdt.annotation.Nullable;

/**
 * Identifies the content of an attachment: the artifact it belongs to and the attachment itself.
 */
public final class AttachmentHandle {

	private final ArtifactHandle artifactHandle;
	private final Attachment attachment;

	/**
	 * Package-private: handles come from Attachment.toHandle, which requires a known artifact.
	 */
	AttachmentHandle(ArtifactHandle artifactHandle, Attachment attachment) {
		this.artifactHandle = Preconditions.checkNotNull(artifactHandle, "Must provide an artifactHandle");
		this.attachment = Preconditions.checkNotNull(attachment, "Must provide an attachment");
	}

	public ArtifactHandle getArtifactHandle() {
		return artifactHandle;
	}

	public Attachment getAttachment() {
		return attachment;
	}

	/**
	 * Whether both handles point to the same content: the same artifact and, when both attachments
	 * have an id, the same id, otherwise equal attachments.
	 */
	public boolean semanticallyEquals(@Nullable AttachmentHandle other) {
		if (other == null || !artifactHandle.equals(other.artifactHandle)) {
			return false;
		}
		String id = idOf(attachment);
		String otherId = idOf(other.attachment);
		// Ids decide only when both sides have one; otherwise full attachment equality applies,
		// which also compares the attachments' own artifacts.
		if (id != null && otherId != null) {
			return id.equals(otherId);
		}
		return attachment.equals(other.attachment);
	}

	@Nullable
	private static String idOf(Attachment attachment) {
		// A schema without the id field gives null rather than reading the field.
		if (!attachment.getSchema().hasField(AttachmentFields.ID)) {
			return null;
		}
		return attachment.getAttribute(AttachmentFields.ID);
	}

	@Override
	public boolean equals(@Nullable Object obj) {
		if (!(obj instanceof AttachmentHandle)) {
			return false;
		}
		AttachmentHandle other = (AttachmentHandle) obj;
		// Strict equality of whole attachments; semanticallyEquals matches the same content by id
		// instead.
		return artifactHandle.equals(other.artifactHandle) && attachment.equals(other.attachment);
	}

	@Override
	public int hashCode() {
		return Objects.hash(artifactHandle, attachment);
	}

	@Override
	public String toString() {
		return MoreObjects.toStringHelper(AttachmentHandle.class).add("artifact", artifactHandle)
				.add("attachment", attachment).toString();
	}
}
