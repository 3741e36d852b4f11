package com.selvovo.artifacts.types;

import com.google.common.base.Preconditions;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.FieldTemplate;
import com.selvovo.artifacts.schema.Schema;

import org.eclipse.jdt.annotation.Nullable;

/**
 * Builds a {@link LogicalAttachment}.
 */
public class LogicalAttachmentBuilder extends AttachmentBuilder {

	@Nullable
	private AttachmentHandle contentHandle;

	LogicalAttachmentBuilder(Schema schema) {
		// The content handle starts out null.
		super(schema, false);
	}

	/**
	 * Copies the handle as well, so copy() keeps it.
	 */
	LogicalAttachmentBuilder(LogicalAttachment attachment) {
		super(attachment);
		this.contentHandle = attachment.getContentHandle();
	}

	/** Sets the handle of the repository attachment that holds the content. */
	public LogicalAttachmentBuilder contentHandle(AttachmentHandle contentHandle) {
		// Once set, the handle cannot be cleared on this builder; only newEmptyBuilder starts
		// without one.
		this.contentHandle = Preconditions.checkNotNull(contentHandle, "Must provide a contentHandle");
		return this;
	}

	@Nullable
	public AttachmentHandle getContentHandle() {
		return contentHandle;
	}

	@Override
	public LogicalAttachmentBuilder newEmptyBuilder() {
		// Drops the content handle together with the values and keeps only the schema.
		return new LogicalAttachmentBuilder(getSchema());
	}

	@Override
	public LogicalAttachment create() {
		return new LogicalAttachment(this);
	}

	@Override
	public <V> LogicalAttachmentBuilder setAttribute(Field<V> field, @Nullable V value) {
		// Returns this builder type so calls can be chained.
		super.setAttribute(field, value);
		return this;
	}

	@Override
	public <V> LogicalAttachmentBuilder setAttribute(FieldTemplate<V> key, @Nullable V value) {
		super.setAttribute(key, value);
		return this;
	}

	@Override
	public LogicalAttachmentBuilder clearAttribute(Field<?> field) {
		super.clearAttribute(field);
		return this;
	}
}
