/*
 * Writes one block for each changed field of an artifact delta to a shared PrintWriter, taking
 * fields in the order of the artifact's schema. Each block comes from a fresh trace writer made by
 * the factory. Comment fields print only the text of newly added comments, while all other fields
 * print the original value followed by the current value.
 */
package com.selvovo.internal.services.artifact.event.trace;

import static com.google.common.base.Preconditions.checkNotNull;

import com.selvovo.artifacts.ArtifactDelta;
import com.selvovo.artifacts.CommentsDelta;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.StandardFields;
import com.selvovo.artifacts.types.Comment;

import java.io.PrintWriter;

class ArtifactDeltaWriter {

	private final PrintWriter writer;
	private final TraceWriterFactory traceWriterFactory;

	ArtifactDeltaWriter(TraceWriterFactory traceWriterFactory, PrintWriter writer) {
		this.writer = writer;
		this.traceWriterFactory = checkNotNull(traceWriterFactory);
	}

	/**
	 * Fields are iterated from the schema and filtered by the changed set, so output follows
	 * schema order and a changed field that is not in the schema is not written.
	 */
	public void write(ArtifactDelta delta) {
		delta.toArtifact().getSchema().getFields().stream().filter(f -> delta.getChangedFields().contains(f))
				.forEach(f -> writeValues(delta, f));
	}

	/**
	 * Only called for fields that are both in the schema and among the delta's changed fields.
	 */
	private void writeValues(ArtifactDelta delta, Field<?> field) {
		TraceWriter traceWriter = traceWriterFactory.create(writer);
		traceWriter.printDeltaField(field);
		// When the field's component type is Comment, this branch prints no original value, only
		// the content of each comment the delta added.
		if (field.getComponentType() == Comment.class) {
			CommentsDelta commentsDelta = delta.getCommentsDelta();
			for (Comment c : commentsDelta.getNewComments()) {
				traceWriter.printDeltaNewValue(c.getAttribute(StandardFields.COMMENT_CONTENT));
			}
		} else {

			traceWriter.printDeltaOriginalValue(delta.getChangedFieldOriginalValue(field));
			traceWriter.printDeltaNewValue(delta.toArtifact().getAttribute(field));
		}
	}
}
