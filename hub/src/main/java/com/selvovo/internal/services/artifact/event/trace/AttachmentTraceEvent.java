/*
 * Trace entry recording that an attachment was created on an artifact. It prints an artifact
 * identifier line, then a tab-indented line naming the attachment.
 */
package com.selvovo.internal.services.artifact.event.trace;

import static com.google.common.base.Preconditions.checkNotNull;

import com.selvovo.artifacts.Artifact;
import com.selvovo.artifacts.schema.StandardFields;
import com.selvovo.artifacts.types.Attachment;

import java.io.PrintWriter;
import java.text.MessageFormat;

class AttachmentTraceEvent extends TraceEvent {

	private final Artifact artifact;
	private final Attachment attachment;

	public AttachmentTraceEvent(Artifact artifact, Attachment attachment) {
		this.artifact = checkNotNull(artifact);
		this.attachment = checkNotNull(attachment);
	}

	@Override
	void write(PrintWriter writer) {
		writer.println(MessageFormat.format("artifact {0}", describeArtifactIdentifier(artifact)));
		writer.print("\t");
		writer.println(MessageFormat.format("Created attachment {0}", describeAttachment()));
	}

	private Object describeAttachment() {
		// The attachment is named by its filename attribute, which is read only when the entry is
		// written, not when it is recorded.
		return attachment.getAttributeChecked(StandardFields.ATTACHMENT_FILENAME);
	}
}
