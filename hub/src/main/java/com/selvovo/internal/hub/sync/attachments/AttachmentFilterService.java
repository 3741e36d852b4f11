/*
 * Removes attachments that the pair's attachment flow excludes by size, by encryption or by file
 * extension, and logs why each was removed. When no flow is configured, the input comes back
 * unchanged. Otherwise each criterion becomes a predicate that rejects nothing when its setting is
 * unset. The three rejected sets are computed and logged separately, and their union is then
 * removed from the original list. An attachment that matches several criteria is logged once for
 * each of them.
 */
package com.selvovo.internal.hub.sync.attachments;

import com.google.common.base.Predicates;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Sets;
import com.google.common.io.Files;
import com.selvovo.artifacts.Artifact;
import com.selvovo.artifacts.schema.AttachmentFields;
import com.selvovo.artifacts.schema.StandardFields;
import com.selvovo.artifacts.types.Attachment;
import com.selvovo.hub.integration.AttachmentFlow;
import com.selvovo.internal.hub.sync.services.SynchronizationContext;

import java.util.Collection;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.function.Predicate;
import java.util.stream.Collector;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

@Component
class AttachmentFilterService {
	
	private final Logger logger = LoggerFactory.getLogger(AttachmentFilterService.class);

	/**
	 * Returns the same list instance when there is no flow, and otherwise a new immutable list.
	 */
	List<Attachment> filterAttachments(SynchronizationContext context, List<Attachment> attachments) {

		Optional<AttachmentFlow> attachmentFlow = context.getPair().getAttachmentFlow();

		if (!attachmentFlow.isPresent()) {
			return attachments;
		}

		// The source artifact is passed only so the log messages can name it.
		return filterAttachments(attachmentFlow.get(), context.getArtifact().getSourceArtifact(), attachments);
	}

	private List<Attachment> filterAttachments(AttachmentFlow flow, Artifact artifact, List<Attachment> attachments) {
		
		// Each filter scans the whole list independently, so every reason for rejection is
		// recorded. Membership in these sets relies on Attachment equality.
		Set<Attachment> rejectedBySizeFilter = filter(attachments, excludedBySize(flow), Collectors.toSet());
		Set<Attachment> rejectedByEncryptionFilter = filter(attachments, excludedByEncryption(flow), Collectors.toSet());
		Set<Attachment> rejectByFileExtensionsFilter = filter(attachments, excludedByFileExtension(flow), Collectors.toSet());

		logRejectedAttachments(flow, artifact, rejectedBySizeFilter, rejectedByEncryptionFilter, rejectByFileExtensionsFilter);
		
		// Sets.union gives views, so an attachment rejected by any one filter is dropped.
		Set<Attachment> rejectedAttachments = Sets.union(Sets.union(rejectedBySizeFilter, rejectedByEncryptionFilter),
				rejectByFileExtensionsFilter);
		// Filtering the original list, rather than collecting from the set, keeps the input order
		// of the accepted attachments.
		return filter(attachments, Predicates.not(rejectedAttachments::contains), ImmutableList.toImmutableList());
	}
	
	/**
	 * The collector chooses the result type: a set for the rejections, an immutable list for the
	 * survivors.
	 */
	private <T extends Collection<Attachment>> T filter(List<Attachment> attachments, Predicate<Attachment> filter, Collector<Attachment, ?, T> collector) {
		return attachments.stream().filter(filter).collect(collector);
	}

	private Predicate<Attachment> excludedBySize(AttachmentFlow attachmentFlow) {
		// Without a configured limit, no attachment is rejected for its size.
		if (!attachmentFlow.getFileSizeLimit().isPresent()) {
			return Predicates.alwaysFalse();
		} 
		
		long limit = attachmentFlow.getFileSizeLimit().get();
		return attachment -> fileSizeIsAboveLimit(attachment, limit);
	}

	private Predicate<Attachment> excludedByFileExtension(AttachmentFlow attachmentFlow) {
		// An empty exclusion list rejects nothing and skips reading filenames.
		if (attachmentFlow.getExcludedFileExtensions().isEmpty()) {
			return Predicates.alwaysFalse();
		}
		
		return attachment -> excludedFilesWithExtention(attachment, attachmentFlow.getExcludedFileExtensions());
	}

	private Predicate<Attachment> excludedByEncryption(AttachmentFlow attachmentFlow) {
		// When excluding encrypted attachments is disabled, encryption is ignored.
		if (!attachmentFlow.isExcludeEncryptedAttachemnts()) {
			return Predicates.alwaysFalse();
		}
		
		return attachment -> isEncypted(attachment);
	}
	
	private boolean isEncypted(Attachment attachment) {
		// An attachment whose schema lacks the encryption flag, or whose flag is null, counts as
		// unencrypted.
		return attachment.getSchema().hasField(AttachmentFields.IS_ENCRYPTED)
				&& Optional.ofNullable(attachment.getAttribute(AttachmentFields.IS_ENCRYPTED)).orElse(false);
	}
	
	private boolean fileSizeIsAboveLimit(Attachment attachment, long limit) {
		// The comparison is strict. With a limit of 1000, a size of 1000 is kept and 1001 is
		// rejected. A missing size field or a null size keeps the attachment.
		return attachment.getSchema().hasField(StandardFields.ATTACHMENT_SIZE)
				&& Optional.ofNullable(attachment.getAttribute(StandardFields.ATTACHMENT_SIZE, Long.class))
						.map(size -> size > limit).orElse(false);
	}
	
	private boolean excludedFilesWithExtention(Attachment attachment, List<String> excludedFileExtenstions) {
		// The filename's extension must equal a configured entry exactly, by case-sensitive string
		// equality. The extension is the text after the last dot, without the dot, so
		// "report.tar.gz" yields "gz". A schema without a filename field is never excluded.
		return attachment.getSchema().hasField(StandardFields.ATTACHMENT_FILENAME)
				&& excludedFileExtenstions.stream().anyMatch(e -> getFileExtention(attachment).equals(e));
	}
	
	private String getFileExtention(Attachment attachment) {
		return Files.getFileExtension(attachment.getAttribute(StandardFields.ATTACHMENT_FILENAME, String.class));
	}
	
	private void logRejectedAttachments(AttachmentFlow attachmentFlow, Artifact artifact, Set<Attachment> rejectedBySizeFilter,
			Set<Attachment> rejectedByEncryptionFilter, Set<Attachment> rejectedByFileExtentionsFilter) {
		// A non-empty size set implies the flow had a limit, because otherwise the size predicate
		// rejects nothing, so get() finds a value here.
		if(!rejectedBySizeFilter.isEmpty()) {
			long fileSizeLimit = attachmentFlow.getFileSizeLimit().get();
			rejectedBySizeFilter.forEach(a -> 
				logAttachmentIgnoredDueToFileSize(artifact, a, fileSizeLimit));
		}
		
		rejectedByEncryptionFilter.forEach(a -> logAttachmentIgnoredDueToEncryption(artifact, a));
		// The extension shown in each message is computed again from the filename.
		rejectedByFileExtentionsFilter.forEach(f -> logAttachmentIgnoredDueToFileExtention(artifact, f));
	}
	
	private void logAttachmentIgnoredDueToFileSize(Artifact artifact, Attachment attachment, Long fileSizeLimit) {
		// Rejections are logged at info level, naming the attachment by its filename and the
		// artifact by its display string.
		logger.info(
				"Attachment {} from artifact {} was not synchronized as its size exceeded the configured maximum attachment file size of {}.",
				attachment.getAttributeChecked(StandardFields.ATTACHMENT_FILENAME),
				artifact.toHandle().getDisplayString(), fileSizeLimit);
	}

	private void logAttachmentIgnoredDueToEncryption(Artifact artifact, Attachment attachment) {
		logger.info(
				"Attachment {} from artifact {} was not synchronized as it is encrypted, and encrypted attachments are configured to be excluded.",
				attachment.getAttributeChecked(StandardFields.ATTACHMENT_FILENAME),
				artifact.toHandle().getDisplayString());
	}
	
	private void logAttachmentIgnoredDueToFileExtention(Artifact artifact, Attachment attachment) {
		logger.info(
				"Attachment {} from artifact {} was not synchronized as the file extention {} is configured to be excluded.",
				attachment.getAttributeChecked(StandardFields.ATTACHMENT_FILENAME),
				artifact.toHandle().getDisplayString(), getFileExtention(attachment));
	}

}
