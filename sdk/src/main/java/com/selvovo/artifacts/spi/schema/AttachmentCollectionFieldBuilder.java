package com.selvovo.artifacts.spi.schema;

import com.selvovo.artifacts.schema.constraint.AttachmentFieldConstraints;
import com.selvovo.artifacts.schema.constraint.AttachmentMaxSize;
import com.selvovo.artifacts.types.Attachment;

import java.util.List;

/**
 * Builds fields of the attachments of an artifact.
 */
public class AttachmentCollectionFieldBuilder extends FieldBuilder<List<Attachment>, AttachmentCollectionFieldBuilder> {

	@SuppressWarnings({ "unchecked", "rawtypes" })
	AttachmentCollectionFieldBuilder() {
		// Fields.newBuilder picks this builder by the Attachment component type when copying.
		super((Class) List.class, Attachment.class, false);
	}

	/**
	 * Attachments may not be empty.
	 */
	public AttachmentCollectionFieldBuilder nonEmptyContent() {
		// The constraint applies as long as it is present.
		return constraint(AttachmentFieldConstraints.NOT_EMPTY, Boolean.TRUE);
	}

	/**
	 * The maximum size of an attachment.
	 */
	public AttachmentCollectionFieldBuilder maxSizeInBytes(long maxSize) {
		// The size is not checked here; a later call replaces the earlier maximum.
		return constraint(AttachmentFieldConstraints.MAX_SIZE, new AttachmentMaxSize(maxSize));
	}
}
