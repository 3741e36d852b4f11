/*
 * Refreshes the attachments in a logical artifact delta with their latest versions.
 * computeDeltaWithLatestAttachments takes each logical attachment of the delta's artifact and
 * looks for one with the same attachment id on the context's latest logical artifact. When none
 * matches, it keeps the delta's own attachment. The result is a new delta whose artifact carries
 * the refreshed list and whose original artifact is the one passed in.
 */
package com.selvovo.internal.hub.sync.attachments;

import static com.google.common.base.Preconditions.checkNotNull;

import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.StandardFields;
import com.selvovo.artifacts.types.Attachment;
import com.selvovo.artifacts.types.LogicalAttachment;
import com.selvovo.hub.artifactmodel.LogicalArtifact;
import com.selvovo.hub.artifactmodel.LogicalArtifactDelta;
import com.selvovo.hub.artifactmodel.LogicalArtifactWorkingCopy;
import com.selvovo.internal.hub.sync.services.SynchronizationContext;

import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

@Component
class AttachmentDeltaService {

	private final AttachmentTransform attachmentTransform;

	@Inject
	public AttachmentDeltaService(AttachmentTransform attachmentTransform) {
		this.attachmentTransform = checkNotNull(attachmentTransform);
	}

	LogicalArtifactDelta computeDeltaWithLatestAttachments(LogicalArtifactDelta logicalArtifactDelta,
			SynchronizationContext context) {

		checkNotNull(context);
		checkNotNull(logicalArtifactDelta);

		LogicalArtifact latestSourceArtifact = context.getLogicalArtifact();
		List<Attachment> logicalAttachments = computeLatestAttachments(context, logicalArtifactDelta,
				latestSourceArtifact);
		// Only the current artifact is rebuilt; the original artifact is reused, so the delta's
		// before state stays as received.
		return LogicalArtifactDelta.create(
				logicalArtifactWithAttachments(logicalArtifactDelta.getArtifact(), logicalAttachments),
				logicalArtifactDelta.getOriginalArtifact());
	}

	private LogicalArtifact logicalArtifactWithAttachments(LogicalArtifact originalSourceArtifact,
			List<Attachment> logicalAttachments) {
		LogicalArtifactWorkingCopy workingCopy = originalSourceArtifact.createWorkingCopy();

		Field<List<Attachment>> field = originalSourceArtifact.getSchema().getField(ArtifactFields.ATTACHMENTS);
		checkNotNull(field);

		return workingCopy.setAttribute(field, logicalAttachments).toLogicalArtifact();
	}

	private List<Attachment> computeLatestAttachments(SynchronizationContext context,
			LogicalArtifactDelta logicalArtifactDelta, LogicalArtifact latestSourceArtifact) {
		// Order and count follow the delta's attachments: each one is either replaced or kept,
		// never dropped or added.
		return attachmentTransform.getLogicalAttachments(logicalArtifactDelta.getArtifact(), context)
				.stream()
				.map(attachmentFromDelta -> getLatestAttachment(attachmentFromDelta, context, latestSourceArtifact))
				.collect(Collectors.toList());
	}

	private LogicalAttachment getLatestAttachment(LogicalAttachment attachmentFromDelta,
			SynchronizationContext context, LogicalArtifact latestSourceArtifact) {
		// The latest artifact is transformed again for every delta attachment, so work grows with
		// the product of the two attachment counts.
		List<LogicalAttachment> attachmentsFromLatestArtifact = attachmentTransform.getLogicalAttachments(
				latestSourceArtifact, context);
		return findAttachment(attachmentFromDelta, attachmentsFromLatestArtifact).orElse(attachmentFromDelta);
	}

	private Optional<LogicalAttachment> findAttachment(LogicalAttachment targetAttachment,
			List<LogicalAttachment> attachments) {
		// Without an id field there is nothing to match on, so the delta attachment is kept as it
		// is.
		if (!targetAttachment.getSchema().hasField(StandardFields.ATTACHMENT_ID)) {
			return Optional.empty();
		}
		// Candidates without the id field or with an empty id are skipped. The first equal id
		// wins, so if ids repeat, the earliest match in the latest list is used.
		return attachments
				.stream()
				.filter(attachment -> attachment.getSchema().hasField(StandardFields.ATTACHMENT_ID))
				.filter(attachment -> !attachment.isAttributeEmpty(StandardFields.ATTACHMENT_ID))
				.filter(attachment -> Objects.equals(targetAttachment.getAttribute(StandardFields.ATTACHMENT_ID),
						attachment.getAttribute(StandardFields.ATTACHMENT_ID))).findFirst();
	}

}
