package com.selvovo.artifacts.types;

import com.selvovo.artifacts.schema.Schema;

import java.util.Objects;

import org.eclipse.jdt.annotation.Nullable;

/**
 * An attachment of the hub's artifact model, which refers to the content of an attachment in a
 * repository through its content handle.
 */
public class LogicalAttachment extends Attachment {

	@Nullable
	private final AttachmentHandle contentHandle;

	/**
	 * Reached only through the builder.
	 */
	LogicalAttachment(LogicalAttachmentBuilder builder) {
		super(builder);
		this.contentHandle = builder.getContentHandle();
	}

	public static LogicalAttachmentBuilder builder(Schema schema) {
		return new LogicalAttachmentBuilder(schema);
	}

	/** The handle of the repository attachment that holds the content, or null if there is none. */
	@Nullable
	public AttachmentHandle getContentHandle() {
		return contentHandle;
	}

	/** A builder holding the schema, values and content handle of this attachment. */
	public LogicalAttachmentBuilder copy() {
		return new LogicalAttachmentBuilder(this);
	}

	@Override
	public boolean equals(@Nullable Object obj) {
		// The cast is reached only when super.equals holds, so it rests on that check rejecting
		// other classes.
		return super.equals(obj) && Objects.equals(contentHandle, ((LogicalAttachment) obj).contentHandle);
	}

	@Override
	public int hashCode() {
		// Includes the content handle, matching equals.
		return Objects.hash(super.hashCode(), contentHandle);
	}
}
