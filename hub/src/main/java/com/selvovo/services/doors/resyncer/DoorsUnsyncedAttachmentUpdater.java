/*
 * Finds synthetic attachments on a source logical artifact that have no counterpart among the
 * target's logical attachments, then logs them, strips them from the source, or both. The public
 * resync checks the two flags and that all three artifacts have an attachments field. The private
 * resync then pairs attachments one-to-one through DoorsUnsyncedAttachmentMatcher and drops
 * excluded filenames. updateStateAndCreateEvent removes the unmatched attachments from both the
 * logical and the wrapped source artifact, stores the two together, and submits one change event
 * per partition member to the executor.
 */
package com.selvovo.services.doors.resyncer;

import com.google.common.base.Predicates;
import com.google.common.collect.ImmutableList;
import com.selvovo.artifacts.Artifact;
import com.selvovo.artifacts.ArtifactHandle;
import com.selvovo.artifacts.Entity;
import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.schema.AttachmentFields;
import com.selvovo.artifacts.types.Attachment;
import com.selvovo.hub.artifact.ArtifactStorageService;
import com.selvovo.hub.artifact.StoredArtifact;
import com.selvovo.hub.artifactevent.ArtifactEventBus;
import com.selvovo.hub.artifactmodel.LogicalArtifact;
import com.selvovo.hub.collection.artifacts.CollectionPartitionArtifactService;
import com.selvovo.hub.executor.HubExecutorService;
import com.selvovo.hub.integration.Integration;
import com.selvovo.hub.scope.ProcessingScope;
import com.selvovo.internal.services.artifact.event.ArtifactEventFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import javax.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

@Component
public class DoorsUnsyncedAttachmentUpdater {

	private final Logger log = LoggerFactory.getLogger(DoorsUnsyncedAttachmentUpdater.class);

	private final ArtifactStorageService artifactStorageService;
	private final ArtifactEventFactory artifactEventFactory;
	private final CollectionPartitionArtifactService partitionArtifactService;
	private final ArtifactEventBus artifactEventBus;
	private final HubExecutorService executorService;
	private final DoorsUnsyncedAttachmentMatcher attachmentMatcher;

	/**
	 * Returns false for null, so an Optional that came back empty counts the same as a schema
	 * without the attachments field.
	 */
	private final Predicate<Entity> hasAttachment = x -> {
		return null != x && x.getSchema().hasField(ArtifactFields.ATTACHMENTS);
	};

	@Inject
	public DoorsUnsyncedAttachmentUpdater(ArtifactStorageService artifactStorageService,
			ArtifactEventFactory artifactEventFactory, CollectionPartitionArtifactService partitionArtifactService,
			ArtifactEventBus artifactEventBus, @ProcessingScope HubExecutorService executorService,
			DoorsUnsyncedAttachmentMatcher attachmentMatcher) {
		super();
		this.artifactStorageService = artifactStorageService;
		this.artifactEventFactory = artifactEventFactory;
		this.partitionArtifactService = partitionArtifactService;
		this.artifactEventBus = artifactEventBus;
		this.executorService = executorService;
		this.attachmentMatcher = attachmentMatcher;
	}

	/**
	 * Returns before any storage lookup when neither logging nor resyncing is requested; otherwise
	 * it proceeds only if both logical artifacts and the stored source's wrapped artifact carry
	 * the attachments field.
	 */
	public void resync(Integration integration, ArtifactHandle source, ArtifactHandle target,
			StoredArtifact storedSource, boolean shouldLogMissing, boolean shouldResyncMissing,
			List<String> attachmentsToExclude, boolean shouldMatchBySize) {
		if (!shouldLogMissing && !shouldResyncMissing) {
			return;
		}

		Optional<LogicalArtifact> sourceLogicalArtifact = artifactStorageService.retrieveLogicalArtifact(integration,
				source);
		Optional<LogicalArtifact> targetLogicalArtifact = artifactStorageService.retrieveLogicalArtifact(integration,
				target);

		Artifact sourceArtifact = storedSource.getWrappedArtifact();
		// Because the predicate rejects null, the get() calls below are reached only when both
		// Optionals are present.
		if (!hasAttachment.test(sourceLogicalArtifact.orElse(null)) || !hasAttachment
				.test(targetLogicalArtifact.orElse(null)) || !hasAttachment.test(sourceArtifact)) {
			return;
		}

		resync(integration, source, target, shouldLogMissing, shouldResyncMissing, sourceLogicalArtifact.get(),
				targetLogicalArtifact.get(), sourceArtifact, attachmentsToExclude, shouldMatchBySize);
	}

	private void resync(Integration integration, ArtifactHandle source, ArtifactHandle target, boolean shouldLogMissing,
			boolean shouldResyncMissing, LogicalArtifact sourceLogicalArtifact, LogicalArtifact targetLogicalArtifact,
			Artifact sourceArtifact, List<String> attachmentsToExclude, boolean shouldMatchBySize) {
		List<Attachment> sourceLogicalAttachments = sourceLogicalArtifact
				.getAttributeChecked(ArtifactFields.ATTACHMENTS);
		List<Attachment> targetLogicalAttachments = targetLogicalArtifact
				.getAttributeChecked(ArtifactFields.ATTACHMENTS);

		// Only source attachments flagged synthetic are compared, against the full target list.
		List<Attachment> unsyncedLogicalAttachments = getOutOfSyncAttachments(
				filterForSyntheticAttachments(sourceLogicalAttachments), targetLogicalAttachments, shouldMatchBySize,
				shouldLogMissing);

		// The filename exclusion is applied after matching, so it changes only what is reported
		// and removed, not which targets were paired; this needs the mutable ArrayList that
		// getOutOfSyncAttachments returns.
		unsyncedLogicalAttachments.removeIf(
				x -> attachmentsToExclude.contains(x.getAttribute(AttachmentFields.FILENAME)));

		if (shouldLogMissing && !unsyncedLogicalAttachments.isEmpty()) {
			log.info("Out of sync attachments detected. Source:{}. Target:{}. Attachments:{}", source, target,
					unsyncedLogicalAttachments);
		}

		if (shouldResyncMissing && !unsyncedLogicalAttachments.isEmpty()) {
			updateStateAndCreateEvent(integration, sourceLogicalArtifact, sourceArtifact, sourceLogicalAttachments,
					unsyncedLogicalAttachments, shouldMatchBySize);
		}
	}

	/**
	 * Builds two filtered lists: the logical attachments minus the unsynced ones by equality, and
	 * the wrapped artifact's attachments minus any that the matcher pairs with an unsynced one.
	 * Both working copies are stored in one call before any event is submitted.
	 */
	private void updateStateAndCreateEvent(Integration integration, LogicalArtifact sourceLogicalArtifact,
			Artifact sourceArtifact, List<Attachment> sourceLogicalAttachments,
			List<Attachment> unsyncedLogicalAttachments, boolean shouldMatchBySize) {
		// The schema check in the public resync does not guarantee a value, so a null attribute is
		// treated as an empty list.
		List<Attachment> sourceAttachments = Optional
				.ofNullable(sourceArtifact.getAttribute(ArtifactFields.ATTACHMENTS))
				.orElse(ImmutableList.of());

		List<Attachment> logicalAttachmentsWithUnsyncedRemoved = sourceLogicalAttachments.stream()
				.filter(Predicates.not(unsyncedLogicalAttachments::contains)).collect(Collectors.toList());
		// Removal here goes by the matcher, not by equality, so a single unsynced logical
		// attachment removes every wrapped attachment that matches it, not just one.
		List<Attachment> attachmentsWithUnsyncedRemoved = sourceAttachments.stream().filter(
				x -> findMatchingAttachment(x, unsyncedLogicalAttachments, shouldMatchBySize).isEmpty())
				.collect(Collectors.toList());

		LogicalArtifact updatedSourceLogical = sourceLogicalArtifact.createWorkingCopy()
				.setAttribute(ArtifactFields.ATTACHMENTS, logicalAttachmentsWithUnsyncedRemoved)
				.toLogicalArtifact();
		Artifact updatedSource = sourceArtifact.createWorkingCopy()
				.setAttribute(ArtifactFields.ATTACHMENTS, attachmentsWithUnsyncedRemoved).toArtifact();

		artifactStorageService.store(integration, updatedSource, updatedSourceLogical);
		// Each partition member gets its own task, and each event is built from updatedSource with
		// that member's id, so it describes the stored state.
		partitionArtifactService.getPartition(integration, sourceArtifact).stream().forEach(
				x -> executorService.submit(() -> artifactEventBus.getChannel(integration)
						.publish(artifactEventFactory.createChangeEvent(integration, updatedSource, x.getId()))));
	}

	/**
	 * A missing SYNTHETIC value counts as false, so only attachments explicitly marked true are
	 * kept.
	 */
	private List<Attachment> filterForSyntheticAttachments(List<Attachment> attachments) {
		return attachments.stream()
				.filter(x -> Optional.ofNullable(x.getAttribute(AttachmentFields.SYNTHETIC)).orElse(false))
				.collect(Collectors.toList());
	}

	/**
	 * Greedy one-to-one pairing on a copy, so the caller's target list is left unchanged. A
	 * matched target is removed and cannot pair again: with sources [a1, a2] that both match the
	 * single target t1, a1 consumes t1 and the result is [a2].
	 */
	private List<Attachment> getOutOfSyncAttachments(List<Attachment> sourceAttachments, List<Attachment> targets,
			boolean shouldMatchBySize, boolean shouldLogMissing) {

		if (shouldLogMissing) {
			log.info("Comparing attachments for matches. Source Attachments:{}. Target Attachments:{}.",
					sourceAttachments, targets);
		}

		List<Attachment> targetAttachments = new ArrayList<>(targets);
		List<Attachment> outOfSyncAttachments = new ArrayList<>();
		for (Attachment sourceAttachment : sourceAttachments) {
			Optional<Attachment> matchingAttachment = findMatchingAttachment(sourceAttachment, targetAttachments,
					shouldMatchBySize);
			if (matchingAttachment.isEmpty()) {
				outOfSyncAttachments.add(sourceAttachment);
			} else {
				// remove(Object) drops the first element equal to the match, which is the element
				// findFirst returned unless an earlier one is equal to it.
				targetAttachments.remove(matchingAttachment.get());
			}
		}
		return outOfSyncAttachments;
	}

	/**
	 * Returns the first target, in list order, that the matcher accepts; list order therefore
	 * decides which target a source consumes when several qualify.
	 */
	private Optional<Attachment> findMatchingAttachment(Attachment sourceAttachment,
			List<Attachment> targetAttachments, boolean shouldMatchBySize) {
		return targetAttachments.stream().filter(
				targetAttachment -> attachmentMatcher.matches(sourceAttachment, targetAttachment, shouldMatchBySize))
				.findFirst();
	}
}
