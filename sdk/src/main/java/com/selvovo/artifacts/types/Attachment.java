package com.selvovo.artifacts.types;

import com.google.common.base.Preconditions;
import com.selvovo.artifacts.ArtifactHandle;
import com.selvovo.artifacts.CreatableEntity;
import com.selvovo.artifacts.schema.AttachmentFields;

import java.util.Objects;

import org.eclipse.jdt.annotation.Nullable;

/**
 * An attachment of an artifact: the description of a file, whose content is read separately through
 * its {@link AttachmentHandle}. Attachments are equal when their artifact, schema and values are
 * equal.
 */
public class Attachment extends CreatableEntity {

	@Nullable
	private final ArtifactHandle artifactHandle;

	/**
	 * Takes the schema, values, created state and artifact from the builder; the artifact may be
	 * null.
	 */
	Attachment(AttachmentBuilder builder) {
		super(builder.getSchema(), builder, builder.isCreated());
		this.artifactHandle = builder.getArtifactHandle();
	}

	/** The artifact the attachment belongs to, or null when it is not known. */
	@Nullable
	public ArtifactHandle getArtifactHandle() {
		return artifactHandle;
	}

	public String getFilename() {
		return getAttributeChecked(AttachmentFields.FILENAME);
	}

	/**
	 * Whether the attachment was made up by the connector rather than stored as such in the
	 * repository; false when the schema has no synthetic field.
	 */
	public boolean isSynthetic() {
		// The field check comes first, so schemas without the synthetic field give false; a null
		// value also gives false.
		return getSchema().hasField(AttachmentFields.SYNTHETIC)
				&& Boolean.TRUE.equals(getAttribute(AttachmentFields.SYNTHETIC));
	}

	/**
	 * The handle to read the content of this attachment with.
	 *
	 * @throws IllegalStateException
	 *             if the artifact of the attachment is not known
	 */
	public AttachmentHandle toHandle() {
		// Fails here with the attachment in the message; the checkNotNull after it cannot fail and
		// only narrows the nullable type.
		Preconditions.checkState(artifactHandle != null, "The artifact of attachment %s is not known", this);
		return new AttachmentHandle(Preconditions.checkNotNull(artifactHandle), this);
	}

	@Override
	public boolean equals(@Nullable Object obj) {
		// The artifact is part of equality, so the same file description on two artifacts gives
		// unequal attachments.
		return valueEquals(obj) && Objects.equals(artifactHandle, ((Attachment) obj).artifactHandle);
	}

	@Override
	public int hashCode() {
		return Objects.hash(valueHashCode(), artifactHandle);
	}
}
