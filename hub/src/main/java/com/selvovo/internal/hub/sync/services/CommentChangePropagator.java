/*
 * Propagates one changed comment at a time from a delta event to the target artifact, and
 * republishes any remaining comments as a follow-up delta event. propagateEntities splits the
 * event's comments list into the comment to send now and the pending ones. updateWithNewComment
 * builds a logical artifact holding only that comment and narrows the effective mapping to comment
 * targets. It applies the mapping into a working copy of the target, writes the resulting delta,
 * stores the read-back comments value, and publishes the pending comments. On a connector failure,
 * updateArtifactSafely refreshes the stored value and rethrows. For a permanent failure it also
 * hands the pending comments, as an event, to the retry service.
 */
package com.selvovo.internal.hub.sync.services;

import com.google.common.collect.ImmutableList;
import com.selvovo.artifacts.Artifact;
import com.selvovo.artifacts.ArtifactDelta;
import com.selvovo.artifacts.ArtifactService;
import com.selvovo.artifacts.ArtifactWorkingCopy;
import com.selvovo.artifacts.exceptions.ConnectorException;
import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.types.Comment;
import com.selvovo.hub.artifact.ArtifactStorageService;
import com.selvovo.hub.artifactevent.ArtifactDeltaEvent;
import com.selvovo.hub.artifactevent.ArtifactEvent;
import com.selvovo.hub.artifactevent.LogicalArtifactProvider;
import com.selvovo.hub.artifactmodel.ArtifactModelService;
import com.selvovo.hub.artifactmodel.LogicalArtifact;
import com.selvovo.hub.artifactmodel.LogicalArtifactDelta;
import com.selvovo.hub.artifactmodel.LogicalArtifactWorkingCopy;
import com.selvovo.hub.collection.CollectionPartition;
import com.selvovo.hub.collection.RepositoryCollection;
import com.selvovo.hub.collection.RepositoryCollectionService;
import com.selvovo.hub.collection.artifacts.RepositoryCollectionArtifactService;
import com.selvovo.hub.fielddescriptor.FieldDescriptorPredicates;
import com.selvovo.hub.integration.Integration;
import com.selvovo.hub.mapping.ArtifactAndModelMapping;
import com.selvovo.hub.mapping.Mapping;
import com.selvovo.hub.repository.artifact.ArtifactServiceLocator;
import com.selvovo.hub.scope.ProcessingScope;
import com.selvovo.hub.transform.context.EntityContext;
import com.selvovo.hub.transform.context.EntityContexts;
import com.selvovo.hub.transform.context.MutableEntityContext;
import com.selvovo.internal.hub.sync.storage.PostUpdateArtifactStorageService;
import com.selvovo.services.artifact.event.ArtifactChangeService;
import com.selvovo.services.artifact.event.ArtifactChangeTrackingService;
import com.selvovo.services.artifact.event.ArtifactEventTraceService;
import com.selvovo.services.executor.RetryableContextService;
import com.selvovo.services.integration.EntityFieldFlow;
import com.selvovo.services.integration.EntityFlowType;
import com.selvovo.services.license.IntegrationArtifactObserverExecutor;
import com.selvovo.services.mapping.EntityMappingContext;
import com.selvovo.services.mapping.EntityMappingService;
import com.selvovo.services.mapping.MappingSource;
import com.selvovo.services.mapping.MappingSources;

import java.text.MessageFormat;
import java.util.List;
import java.util.Optional;
import java.util.function.Predicate;

import javax.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

@Component
class CommentChangePropagator extends EntityFieldChangePropagator {
	private static final Logger log = LoggerFactory.getLogger(CommentChangePropagator.class);

	private final ArtifactModelService artifactModelService;
	private final ArtifactEventTraceService traceService;
	private final RepositoryCollectionArtifactService repositoryCollectionArtifactService;
	private final EntityMappingService entityMappingService;
	private final PostUpdateArtifactStorageService postUpdateArtifactStorageService;

	@Inject
	CommentChangePropagator(ArtifactModelService artifactModelService,
			ArtifactChangeTrackingService changeTrackingService, ArtifactChangeService changeService,
			ArtifactServiceLocator artifactServiceLocator, ArtifactStorageService artifactStorageService,
			LogicalArtifactProvider logicalArtifactProvider,
			SynchronizationArtifactDeltaEventPublisher deltaEventPublisher,
			SynchronizationContextService synchronizationContextService, ArtifactEventTraceService traceService,
			RetryableContextService retryableContextService, RepositoryCollectionService repositoryCollectionService,
			RepositoryCollectionArtifactService repositoryCollectionArtifactService,
			@ProcessingScope EntityMappingService entityMappingService, CommentTransform transform,
			PostUpdateArtifactStorageService postUpdateArtifactStorageService,
			SynchronizationArtifactRetriever artifactRetriver,
			IntegrationArtifactObserverExecutor integrationArtifactObserverExecutor) {
		super(changeTrackingService, changeService, artifactServiceLocator, artifactStorageService,
				logicalArtifactProvider, deltaEventPublisher, synchronizationContextService,
				repositoryCollectionService, transform, retryableContextService, artifactRetriver,
				integrationArtifactObserverExecutor);
		this.artifactModelService = artifactModelService;
		this.traceService = traceService;
		this.repositoryCollectionArtifactService = repositoryCollectionArtifactService;
		this.entityMappingService = entityMappingService;
		this.postUpdateArtifactStorageService = postUpdateArtifactStorageService;
	}

	/**
	 * Requires at least one comment in the delta's COMMENTS list. For [c1, c2, c3], c1 is written
	 * to the target now and [c2, c3] become pending.
	 */
	@Override
	protected List<ArtifactDelta> propagateEntities(SynchronizationContext synchronizationContext,
			ArtifactDeltaEvent deltaEvent, Artifact targetArtifact) {
		List<Comment> comments = deltaEvent.getDelta().getArtifact().getAttributeChecked(ArtifactFields.COMMENTS);
		Comment commentToPropagate = comments.get(0);
		List<Comment> pendingComments = pendingComments(comments);

		return updateWithNewComment(synchronizationContext, deltaEvent, targetArtifact, commentToPropagate,
				pendingComments);
	}

	private List<ArtifactDelta> updateWithNewComment(SynchronizationContext synchronizationContext,
			ArtifactDeltaEvent deltaEvent, Artifact targetArtifact, Comment commentToPropagate,
			List<Comment> pendingComments) {
		// Only mappings whose targets are all comment fields are applied, so propagating a comment
		// never rewrites other target fields.
		ArtifactAndModelMapping entityMapping = entityMappingWithCommentsFieldOnly(synchronizationContext);

		// The source artifact's comments list is replaced by just this one comment, so the mapping
		// sees exactly one comment to add.
		LogicalArtifact logicalArtifactWithComment = logicalArtifactWithNewComment(synchronizationContext,
				commentToPropagate);
		EntityFieldFlow fieldFlow = getFieldFlow(synchronizationContext);
		CollectionPartition targetPartition = resolveCollectionPartition(synchronizationContext, targetArtifact);
		// The mapping writes into this working copy, and toDelta below yields only what the
		// mapping changed.
		ArtifactWorkingCopy targetArtifactWorkingCopy = targetArtifact.createWorkingCopy();
		EntityMappingContext mappingContext = createMappingContext(targetArtifact, logicalArtifactWithComment,
				fieldFlow, targetPartition, targetArtifactWorkingCopy);

		entityMappingService.applyMapping(entityMapping, entityMapping.getArtifactMappings(), mappingContext);

		ArtifactDelta delta = targetArtifactWorkingCopy.toDelta();
		// Nothing to write to the target, but the pending comments are still published so they are
		// not dropped with this event.
		if (delta.isEmpty()) {
			traceService.trace(targetArtifact, "Empty delta when propagating comment");
			publishDeltaEventForPendingComments(synchronizationContext.getIntegration(), deltaEvent, pendingComments);
			return ImmutableList.of();
		}

		// Throws ConnectorException on failure, so the steps below run only after a successful
		// update.
		updateArtifactSafely(delta, deltaEvent, pendingComments, synchronizationContext);
		// Once the update has been applied, a failure in the storing or publishing below must not
		// cause this event to be replayed.
		retryableContextService.setNotRetryable();
		postUpdateArtifactStorageService.retrieveAndStoreArtifactFieldValueAfterSuccessfulUpdate(
				synchronizationContext.getIntegration(), synchronizationContext.getTargetCollection(), delta,
				targetArtifact.getSchema().getFieldChecked(ArtifactFields.COMMENTS),
				synchronizationContext.getFieldFlow());
		// Pending comments are published only after this comment has been written, which keeps
		// their relative order.
		publishDeltaEventForPendingComments(synchronizationContext.getIntegration(), deltaEvent, pendingComments);
		return ImmutableList.of(delta);
	}

	/**
	 * The source side wraps the logical artifact through the model service. The target side wraps
	 * the working copy with the artifact service of the target's repository, flagged as an UPDATE
	 * flow.
	 */
	private EntityMappingContext createMappingContext(Artifact targetArtifact,
			LogicalArtifact logicalArtifactWithComment, EntityFieldFlow fieldFlow, CollectionPartition targetPartition,
			ArtifactWorkingCopy targetArtifactWorkingCopy) {
		ArtifactService targetArtifactService = artifactServiceLocator
				.getArtifactService(targetArtifact.getRepositoryHandle());
		EntityContext sourceContext = EntityContexts.create(logicalArtifactWithComment, artifactModelService);
		MappingSource source = MappingSources.createFromContext(sourceContext);
		MutableEntityContext targetContext = EntityContexts.create(targetArtifactWorkingCopy, targetArtifactService);

		return EntityMappingContext.create(source, targetContext, Optional.of(targetPartition),
				EntityFlowType.UPDATE, fieldFlow);
	}

	/**
	 * A temporary ConnectorException leaves the retry state alone. A permanent one hands the
	 * pending comments, as at most one event, to setNotRetryable. In both cases the stored
	 * comments value is refreshed before the exception is rethrown. The update is only
	 * trace-logged on success.
	 */
	void updateArtifactSafely(ArtifactDelta delta, ArtifactDeltaEvent deltaEvent, List<Comment> pendingComments,
			SynchronizationContext synchronizationContext) {
		try {
			artifactServiceLocator.getArtifactService(delta.toArtifact().getRepositoryHandle()).updateArtifact(delta);
		} catch (ConnectorException e) {
			if (!e.isTemporaryFailure()) {
				retryableContextService.setNotRetryable(pendingCommentsEvents(deltaEvent, pendingComments));
			}
			retrieveAndStoreArtifactSafely(synchronizationContext, delta);
			throw e;
		}
		traceService.logUpdatedArtifact(delta);
	}

	/**
	 * Any RuntimeException from storing is logged and swallowed, so the caller's original
	 * ConnectorException is the one that propagates.
	 */
	private void retrieveAndStoreArtifactSafely(SynchronizationContext synchronizationContext, ArtifactDelta delta) {
		try {
			postUpdateArtifactStorageService.retrieveAndStoreArtifactFieldValueAfterFailedUpdate(
					synchronizationContext.getIntegration(), synchronizationContext.getTargetCollection(), delta,
					delta.toArtifact().getSchema().getFieldChecked(ArtifactFields.COMMENTS),
					synchronizationContext.getFieldFlow());
		} catch (RuntimeException e) {
			log.error(MessageFormat.format(
					"Failed to store artifact after comment creation error. Artifact: {0}.",
					delta.toArtifact().toHandle().getDisplayString()), e);
		}
	}

	/**
	 * Does nothing when there are no pending comments. Otherwise it republishes against the same
	 * collection, partition and artifact handle as the incoming event, and that handle's Optional
	 * must be present.
	 */
	void publishDeltaEventForPendingComments(Integration integration, ArtifactDeltaEvent deltaEvent,
			List<Comment> pendingComments) {
		if (pendingComments.isEmpty()) {
			return;
		}
		deltaEventPublisher.publishDeltaEvent(integration, deltaEvent, deltaEvent.getCollectionId(), deltaEvent
				.getArtifactHandle().get(), createDeltaForPendingComments(deltaEvent, pendingComments), deltaEvent
				.getCollectionPartitionId());
	}

	/**
	 * Yields zero or one event, never one per comment.
	 */
	List<ArtifactEvent> pendingCommentsEvents(ArtifactDeltaEvent deltaEvent, List<Comment> pendingComments) {
		if (!pendingComments.isEmpty()) {
			return ImmutableList.of(createDeltaEvent(deltaEvent, pendingComments));
		}
		return ImmutableList.of();
	}

	/**
	 * The child event inherits the parent's source context, handle, collection, partition and
	 * parent change type, and only its delta differs.
	 */
	private ArtifactDeltaEvent createDeltaEvent(ArtifactDeltaEvent parentEvent, List<Comment> pendingComments) {
		LogicalArtifactDelta delta = createDeltaForPendingComments(parentEvent, pendingComments);
		return ArtifactEvent.createDeltaEvent(parentEvent.getSourceContext(), parentEvent.getArtifactHandle(),
				parentEvent.getCollectionId(), delta, parentEvent.getCollectionPartitionId(),
				parentEvent.getParentEventChangeType());
	}

	/**
	 * Works on a copy of the context's logical artifact, so the context itself keeps its full
	 * comments list.
	 */
	LogicalArtifact logicalArtifactWithNewComment(SynchronizationContext synchronizationContext, Comment commentToPropagate) {
		return synchronizationContext.getLogicalArtifact().createWorkingCopy()
				.setAttribute(ArtifactFields.COMMENTS, ImmutableList.of(commentToPropagate)).toLogicalArtifact();
	}

	/**
	 * Constant mappings are dropped before narrowing, so no constant value is written during a
	 * comment-only update.
	 */
	ArtifactAndModelMapping entityMappingWithCommentsFieldOnly(SynchronizationContext synchronizationContext) {
		ArtifactAndModelMapping effectiveMapping = synchronizationContext.getEffectiveMappingToTarget();
		return effectiveMapping.copy().artifactConstantMappings(ImmutableList.of()).create()
				.createEffectiveMapping(commentsOnlyMapping());
	}

	/**
	 * allMatch is true on an empty target list, so a mapping with no targets also passes this
	 * filter.
	 */
	private Predicate<Mapping> commentsOnlyMapping() {
		return model -> model.getTargets().stream().allMatch(FieldDescriptorPredicates.componentType(Comment.class));
	}

	/**
	 * The delta runs from an empty artifact of the same model to one holding only the pending
	 * comments, so it carries no other field changes.
	 */
	LogicalArtifactDelta createDeltaForPendingComments(ArtifactDeltaEvent deltaEvent, List<Comment> pendingComments) {
		LogicalArtifact emptyArtifact = createEmptyWorkingCopy(deltaEvent.getDelta().getArtifact())
				.toLogicalArtifact();
		LogicalArtifactWorkingCopy artifactWithComments = emptyArtifact.createWorkingCopy();
		artifactWithComments.setAttribute(emptyArtifact.getSchema().getFieldChecked(ArtifactFields.COMMENTS),
				pendingComments);
		return LogicalArtifactDelta.create(artifactWithComments.toLogicalArtifact(), emptyArtifact);
	}

	/**
	 * Built from the artifact's model rather than from its values.
	 */
	LogicalArtifactWorkingCopy createEmptyWorkingCopy(LogicalArtifact logicalArtifact) {
		return logicalArtifact.getArtifactModel().createWorkingCopy();
	}

	/**
	 * The target collection is looked up by the pair's target collection id, not taken from the
	 * artifact.
	 */
	CollectionPartition resolveCollectionPartition(SynchronizationContext synchronizationContext, Artifact targetArtifact) {
		RepositoryCollection targetCollection = repositoryCollectionService.retrieve(synchronizationContext.getPair()
				.getTargetCollectionId());
		return repositoryCollectionArtifactService.resolvePartition(targetCollection, targetArtifact);
	}

	/**
	 * Drops the first comment: [a, b, c] gives [b, c], and a list of one or zero gives an empty
	 * list. The result is an immutable copy, detached from the delta's list.
	 */
	List<Comment> pendingComments(List<Comment> deltaComments) {
		if (deltaComments.size() > 1) {
			return ImmutableList.copyOf(deltaComments.subList(1, deltaComments.size()));
		}
		return ImmutableList.of();
	}
}
