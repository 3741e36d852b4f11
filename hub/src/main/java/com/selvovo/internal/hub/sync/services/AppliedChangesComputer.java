/*
 * Computes the change that a synchronization would apply to a target artifact and returns it as an
 * artifact delta, together with the preprocessed source state that produced it.
 * computeAppliedChanges first builds an effective mapping. It then preprocesses the source logical
 * artifact and, when asked, applies route containment. Last, it runs the entity mapping and the
 * dependent select field update. Containment, mapping and the select update all write into one
 * working copy created from the target artifact, so the returned delta covers all of them.
 */
package com.selvovo.internal.hub.sync.services;

import com.selvovo.artifacts.Artifact;
import com.selvovo.artifacts.ArtifactDelta;
import com.selvovo.artifacts.ArtifactService;
import com.selvovo.artifacts.ArtifactWorkingCopy;
import com.selvovo.hub.artifactevent.ArtifactEvent;
import com.selvovo.hub.artifactmodel.ArtifactModelService;
import com.selvovo.hub.artifactmodel.LogicalArtifact;
import com.selvovo.hub.artifactmodel.LogicalArtifactDelta;
import com.selvovo.hub.collection.CollectionPartition;
import com.selvovo.hub.collection.artifacts.RepositoryCollectionArtifactService;
import com.selvovo.hub.mapping.ArtifactAndModelMapping;
import com.selvovo.hub.repository.artifact.ArtifactServiceLocator;
import com.selvovo.hub.scope.ProcessingScope;
import com.selvovo.hub.transform.context.EntityContext;
import com.selvovo.hub.transform.context.EntityContexts;
import com.selvovo.hub.transform.context.MutableEntityContext;
import com.selvovo.services.integration.EntityFieldFlow;
import com.selvovo.services.integration.EntityFlowType;
import com.selvovo.services.mapping.EntityMappingContext;
import com.selvovo.services.mapping.EntityMappingService;
import com.selvovo.services.mapping.MappingSource;
import com.selvovo.services.mapping.MappingSources;

import java.util.Optional;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

@Component
class AppliedChangesComputer {

	/**
	 * Carries the target delta and the preprocessing result, so a caller gets both the resulting
	 * change and the source state the mapping read from.
	 */
	static class AppliedChanges {
		ArtifactDelta targetArtifactDelta;
		PreprocessingResult preprocessingResult;

		AppliedChanges(ArtifactDelta targetArtifactDelta, PreprocessingResult preprocessingResult) {
			super();
			this.targetArtifactDelta = targetArtifactDelta;
			this.preprocessingResult = preprocessingResult;
		}

	}

	private final ArtifactModelService artifactModelService;
	private final EntityMappingService entityMappingService;
	private final RepositoryCollectionArtifactService repositoryCollectionArtifactService;
	private final DependentSelectFieldUpdater dependentSelectFieldUpdater;
	private final EffectiveArtifactAndModelMappingComputer effectiveMappingComputer;
	private final ArtifactServiceLocator artifactServiceLocator;
	private final LogicalArtifactPreprocessor logicalArtifactPreprocessor;
	private final SynchronizationRouteContainmentService containmentService;
	private final SynchronizationMappingComputer synchronizationMappingComputer;

	@Inject
	AppliedChangesComputer(ArtifactModelService artifactModelService,
			@ProcessingScope EntityMappingService entityMappingService,
			RepositoryCollectionArtifactService repositoryCollectionArtifactService,
			DependentSelectFieldUpdater dependentSelectFieldUpdater,
			EffectiveArtifactAndModelMappingComputer effectiveMappingComputer,
			ArtifactServiceLocator artifactServiceLocator, LogicalArtifactPreprocessor logicalArtifactPreprocessor,
			SynchronizationRouteContainmentService containmentService,
			SynchronizationMappingComputer synchronizationMappingComputer) {
		super();
		this.artifactModelService = artifactModelService;
		this.entityMappingService = entityMappingService;
		this.repositoryCollectionArtifactService = repositoryCollectionArtifactService;
		this.dependentSelectFieldUpdater = dependentSelectFieldUpdater;
		this.effectiveMappingComputer = effectiveMappingComputer;
		this.artifactServiceLocator = artifactServiceLocator;
		this.logicalArtifactPreprocessor = logicalArtifactPreprocessor;
		this.containmentService = containmentService;
		this.synchronizationMappingComputer = synchronizationMappingComputer;
	}

	/**
	 * The effective mapping is computed once and used for both preprocessing and mapping. The
	 * delta is taken only after every step has written to the working copy, so taking it earlier
	 * would miss the mapping's changes.
	 */
	AppliedChanges computeAppliedChanges(final ArtifactEvent event, final Artifact targetArtifact,
			Optional<LogicalArtifact> previousLogicalArtifact, final SynchronizationContext context,
			final ArtifactSynchronizationPlan sourceArtifactPlan,
			Optional<LogicalArtifactDelta> additionalDeltaToApply, boolean applyRouteContainment) {
		final ArtifactAndModelMapping effectiveMapping = effectiveMappingComputer.createEffectiveMapping(context,
				sourceArtifactPlan);
		// This working copy is the shared state of the whole computation, because containment,
		// mapping and the dependent select update each write into it.
		final ArtifactWorkingCopy targetWorkingCopy = targetArtifact.createWorkingCopy();

		PreprocessingResult preprocessedSource = computePreprocessedSource(targetArtifact, previousLogicalArtifact,
				context, sourceArtifactPlan, additionalDeltaToApply, effectiveMapping);

		// Containment runs before the mapping, so the mapping and the select field update see a
		// working copy that already holds the containment result.
		applyContainment(applyRouteContainment, event, context, targetWorkingCopy);

		applyMapping(targetArtifact, targetWorkingCopy, effectiveMapping, preprocessedSource, context);

		return new AppliedChanges(targetWorkingCopy.toDelta(), preprocessedSource);
	}

	private void applyContainment(boolean applyRouteContainment, final ArtifactEvent event,
			final SynchronizationContext context, final ArtifactWorkingCopy targetWorkingCopy) {
		// Containment is skipped when the flag is false or when the event carries no collection
		// partition id, since that id is a required argument of the containment call.
		if (applyRouteContainment && event.getCollectionPartitionId().isPresent()) {
			containmentService.applyRouteContainment(context.getPair(), context.getArtifact().getSourceArtifact(),
					context.getLogicalArtifact(), targetWorkingCopy, context.getIntegration(), event
							.getCollectionPartitionId().get());
		}
	}

	private PreprocessingResult computePreprocessedSource(Artifact targetArtifact,
			Optional<LogicalArtifact> previousLogicalArtifact, final SynchronizationContext context,
			final ArtifactSynchronizationPlan sourceArtifactPlan,
			Optional<LogicalArtifactDelta> additionalDeltaToApply, final ArtifactAndModelMapping effectiveMapping) {
		EntityFieldFlow fieldFlow = getFieldFlow(context);

		// The plan is always wrapped with Optional.of here, so the preprocessor always receives a
		// source plan from this class.
		PreprocessingResult preprocessedSource = logicalArtifactPreprocessor.preprocess(previousLogicalArtifact,
				additionalDeltaToApply, context, fieldFlow, targetArtifact, effectiveMapping,
				Optional.of(sourceArtifactPlan));

		return preprocessedSource;
	}

	private void applyMapping(Artifact initialTargetArtifact, final ArtifactWorkingCopy targetWorkingCopy,
			final ArtifactAndModelMapping effectiveMapping, final PreprocessingResult preprocessedSource,
			final SynchronizationContext context) {
		// The partition is resolved against the target collection using the artifact passed in,
		// not the working copy, so containment edits do not affect which partition is used.
		CollectionPartition targetPartition = repositoryCollectionArtifactService.resolvePartition(
				context.getTargetCollection(), initialTargetArtifact);
		// The artifact service is located from the working copy's repository handle. The same
		// service backs the target entity context and the dependent select field update.
		ArtifactService artifactService = artifactServiceLocator.getArtifactService(targetWorkingCopy
				.getRepositoryHandle());

		// The mapping used on update is derived from the effective mapping, and both it and its
		// artifact mappings are handed to the mapping service.
		ArtifactAndModelMapping mappingToApply = synchronizationMappingComputer
				.computeMappingToApplyOnUpdate(effectiveMapping);

		EntityMappingContext mappingContext = createEntityMappingContext(context, artifactService,
				targetWorkingCopy, targetPartition, preprocessedSource);

		entityMappingService.applyMapping(mappingToApply, mappingToApply.getArtifactMappings(), mappingContext);
		// This runs after the mapping, so the unchanged dependent select fields are judged against
		// the working copy as the mapping left it.
		dependentSelectFieldUpdater.updateUnchangedDependentSelectFields(targetWorkingCopy, artifactService);
	}

	private EntityMappingContext createEntityMappingContext(final SynchronizationContext context,
			ArtifactService artifactService, ArtifactWorkingCopy targetArtifactWorkingCopy,
			CollectionPartition targetPartition, PreprocessingResult preprocessedSource) {
		EntityFieldFlow fieldFlow = getFieldFlow(context);

		// The source context is built from the preprocessed logical artifact plus its unapplied
		// deltas, so the mapping reads source values with those deltas taken into account.
		EntityContext sourceContext = EntityContexts.createWithUnappliedDeltas(preprocessedSource.getLogicalArtifact(),
				preprocessedSource.getUnappliedDeltas(), artifactModelService);
		MappingSource source = MappingSources.createFromContext(sourceContext);
		MutableEntityContext targetContext = EntityContexts.create(targetArtifactWorkingCopy, artifactService);
		// When the context has no parent entity flow type, the mapping runs as an UPDATE flow.
		return EntityMappingContext.create(source, targetContext, Optional.of(targetPartition),
				context.getParentEntityFlowType().orElse(EntityFlowType.UPDATE), fieldFlow);

	}

	/**
	 * Builds a new EntityFieldFlow from the context's field flow on each call, so preprocessing
	 * and mapping each get their own instance of the same flow.
	 */
	private EntityFieldFlow getFieldFlow(final SynchronizationContext context) {
		return EntityFieldFlow.create(context.getFieldFlow());
	}

}
