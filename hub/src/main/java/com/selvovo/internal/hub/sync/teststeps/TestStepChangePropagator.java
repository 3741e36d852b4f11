/*
 * Forward-maps the test steps of a changed source artifact onto a target artifact, and keeps a
 * per-integration store of source-to-target test step associations in line with the result.
 * propagateTestSteps drives the flow and returns early unless the test step field flows for the
 * context. Otherwise it maps each source step through a child mapping context into a builder and
 * writes the resulting list as one delta. Only when that delta is non-empty does it update the
 * target, re-read it, and then maintain associations, track changes and persons, and notify
 * observers. Builders start from an existing associated target step when both sides' test step
 * schemas carry an ID field, and associations are paired by list position.
 */
package com.selvovo.internal.hub.sync.teststeps;

import com.selvovo.artifacts.Artifact;
import com.selvovo.artifacts.ArtifactDelta;
import com.selvovo.artifacts.ArtifactHandle;
import com.selvovo.artifacts.ArtifactSchemaScope;
import com.selvovo.artifacts.ArtifactService;
import com.selvovo.artifacts.Entity;
import com.selvovo.artifacts.EntityAttributeCopier;
import com.selvovo.artifacts.MutableEntity;
import com.selvovo.artifacts.exceptions.ArtifactNotFoundException;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.FieldIterable;
import com.selvovo.artifacts.schema.FieldPredicates;
import com.selvovo.artifacts.types.testmanagement.TestManagementStandardFields;
import com.selvovo.artifacts.types.testmanagement.TestStep;
import com.selvovo.artifacts.types.testmanagement.TestStepBuilder;
import com.selvovo.hub.artifactevent.ArtifactChange;
import com.selvovo.hub.artifactevent.ArtifactDeltaEvent;
import com.selvovo.hub.artifactmodel.ArtifactModel;
import com.selvovo.hub.artifactmodel.ArtifactModelService;
import com.selvovo.hub.artifactmodel.LogicalArtifact;
import com.selvovo.hub.artifactmodel.LogicalTestStep;
import com.selvovo.hub.artifactmodel.LogicalTestStepFields;
import com.selvovo.hub.artifactmodel.LogicalTestStepWorkingCopy;
import com.selvovo.hub.association.teststep.TestStepAssociation;
import com.selvovo.hub.association.teststep.TestStepAssociationStorageService;
import com.selvovo.hub.association.teststep.TestStepHandle;
import com.selvovo.hub.collection.CollectionPartition;
import com.selvovo.hub.collection.RepositoryCollection;
import com.selvovo.hub.collection.RepositoryCollectionArtifactAndModelMappingService;
import com.selvovo.hub.collection.artifacts.CollectionArtifact;
import com.selvovo.hub.collection.artifacts.RepositoryCollectionArtifactService;
import com.selvovo.hub.mapping.ArtifactAndModelMapping;
import com.selvovo.hub.person.PersonTrackingService;
import com.selvovo.hub.repository.artifact.ArtifactServiceLocator;
import com.selvovo.hub.scope.ProcessingScope;
import com.selvovo.hub.transform.context.EntityContexts;
import com.selvovo.hub.transform.context.MutableEntityContext;
import com.selvovo.internal.hub.sync.services.SynchronizationArtifactRetriever;
import com.selvovo.internal.hub.sync.services.SynchronizationContext;
import com.selvovo.internal.hub.sync.services.TargetArtifactRemovedException;
import com.selvovo.internal.hub.sync.storage.PostUpdateArtifactStorageService;
import com.selvovo.services.artifact.event.ArtifactChangeService;
import com.selvovo.services.artifact.event.ArtifactChangeTrackingService;
import com.selvovo.services.integration.EntityFieldFlow;
import com.selvovo.services.integration.EntityFlowType;
import com.selvovo.services.license.IntegrationArtifactObserverExecutor;
import com.selvovo.services.mapping.EntityMappingContext;
import com.selvovo.services.mapping.EntityMappingService;
import com.selvovo.services.mapping.MappingSource;
import com.selvovo.services.mapping.MappingSources;

import java.util.List;
import java.util.Optional;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

/**
 * Responsible for applying changes from the source side to a given target artifact. This involves forward mapping test
 * steps from the source side and integrating them into the target artifact. Furthermore, associations between test
 * steps on the source and target side need to be created, stored and updated.
 */
@Component
public class TestStepChangePropagator {

	/**
	 * Resolves the ArtifactService for an artifact's repository handle; it serves the target
	 * update and the ID-field checks on both the source and target side.
	 */
	private final ArtifactServiceLocator artifactServiceLocator;
	private final ArtifactChangeTrackingService changeTrackingService;
	private final ArtifactChangeService changeService;
	private final SynchronizationArtifactRetriever artifactRetriever;
	private final ArtifactModelService artifactModelService;
	private final EntityMappingService entityMappingService;
	private final PostUpdateArtifactStorageService postUpdateArtifactStorageService;
	/**
	 * Holds source-to-target test step associations keyed by integration ID; it is read when
	 * choosing a builder and written only after a successful target update.
	 */
	private final TestStepAssociationStorageService testStepAssociationStorageService;
	private final PersonTrackingService personTrackingService;
	private final RepositoryCollectionArtifactAndModelMappingService mappingModelService;
	private final RepositoryCollectionArtifactService repositoryCollectionArtifactService;
	private final TestStepAssociationValidator testStepAssociationValidator;
	private final TestStepMappingFieldLocator testStepMappingFieldLocator;
	private final IntegrationArtifactObserverExecutor integrationArtifactObserverExecutor;

	@Inject
	TestStepChangePropagator(ArtifactServiceLocator artifactServiceLocator,
			ArtifactChangeTrackingService changeTrackingService,
			ArtifactChangeService changeService,
			SynchronizationArtifactRetriever artifactRetriever,
			ArtifactModelService artifactModelService,
			@ProcessingScope EntityMappingService entityMappingService,
			PostUpdateArtifactStorageService postUpdateArtifactStorageService,
			TestStepAssociationStorageService testStepAssociationStorageService,
			PersonTrackingService personTrackingService,
			RepositoryCollectionArtifactAndModelMappingService mappingModelService,
			RepositoryCollectionArtifactService repositoryCollectionArtifactService,
			TestStepAssociationValidator testStepAssociationValidator,
			TestStepMappingFieldLocator testStepMappingFieldLocator,
			IntegrationArtifactObserverExecutor integrationArtifactObserverExecutor) {
		this.artifactServiceLocator = artifactServiceLocator;
		this.changeTrackingService = changeTrackingService;
		this.changeService = changeService;
		this.artifactRetriever = artifactRetriever;
		this.artifactModelService = artifactModelService;
		this.entityMappingService = entityMappingService;
		this.postUpdateArtifactStorageService = postUpdateArtifactStorageService;
		this.testStepAssociationStorageService = testStepAssociationStorageService;
		this.personTrackingService = personTrackingService;
		this.mappingModelService = mappingModelService;
		this.repositoryCollectionArtifactService = repositoryCollectionArtifactService;
		this.testStepAssociationValidator = testStepAssociationValidator;
		this.testStepMappingFieldLocator = testStepMappingFieldLocator;
		this.integrationArtifactObserverExecutor = integrationArtifactObserverExecutor;
	}

	/**
	 * Propagate the given change from the source to the target side.
	 */
	public void propagateTestSteps(SynchronizationContext synchronizationContext, ArtifactHandle targetHandle,
			ArtifactDeltaEvent deltaEvent) {
		// The delta's artifact is the source state after the change, so these are the steps that
		// get mapped; the original artifact of the same delta is used later to find removed steps.
		LogicalArtifact logicalArtifact = deltaEvent.getDelta().getArtifact();
		// When the test step field does not flow for this context's flow type, nothing is read
		// from or written to the target.
		if (!testStepsAreFlowing(synchronizationContext, logicalArtifact)) {
			return;
		}

		List<TestStep> currentTestSteps = getTestSteps(logicalArtifact);
		CollectionArtifact sourceArtifact = synchronizationContext.getArtifact();
		// Throws TargetArtifactRemovedException when the target can no longer be found, which ends
		// the propagation before any mapping.
		Artifact targetArtifact = retrieveArtifact(synchronizationContext, targetHandle);
		ArtifactAndModelMapping artifactAndModelMapping = synchronizationContext.getEffectiveMappingToTarget();
		String integrationId = synchronizationContext.getIntegration().getId();
		// These pre-update target steps are searched by ID when a source step already has an
		// association, so that existing step is copied and updated rather than built from scratch.
		List<TestStep> oldTargetTestSteps = getTestSteps(targetArtifact);
		ArtifactService targetArtifactService = artifactServiceLocator
				.getArtifactService(targetArtifact.getRepositoryHandle());

		CollectionPartition targetPartition = repositoryCollectionArtifactService
				.resolvePartition(synchronizationContext.getTargetCollection(), targetArtifact);
		// The result holds exactly one target step per source step, in source order; the
		// association code later depends on that order. An empty source list maps to an empty
		// list.
		List<TestStep> newTestSteps = applyTestStepMappings(currentTestSteps, targetArtifactService,
				targetArtifact,
				oldTargetTestSteps, artifactAndModelMapping, integrationId, sourceArtifact, targetPartition);

		Field<List<TestStep>> testStepField = getTestStepField(targetArtifact);
		// The delta comes from a fresh working copy with only the test step field replaced. If the
		// mapped list leaves the field unchanged, the delta is empty and nothing is written,
		// tracked or notified.
		ArtifactDelta delta = targetArtifact.createWorkingCopy().setAttribute(testStepField, newTestSteps).toDelta();

		if (!delta.isEmpty()) {
			targetArtifactService.updateArtifact(delta);

			// Re-reads the target after the update, so association pairing and change tracking use
			// the steps and IDs as stored rather than the pre-update copy.
			targetArtifact = retrieveArtifact(synchronizationContext, targetArtifact.toHandle());
			postUpdateArtifactStorageService.retrieveAndStoreArtifactFieldValueAfterSuccessfulUpdate(
					synchronizationContext.getIntegration(),
					synchronizationContext.getTargetCollection(), delta, testStepField,
					synchronizationContext.getFieldFlow());
			// Support is re-checked against the re-read target, because the ID field check depends
			// on that artifact's schema scope.
			if (testStepAssociationsAreSupported(sourceArtifact, targetArtifact)) {
				updateTestStepAssociations(deltaEvent, currentTestSteps, sourceArtifact.getSourceArtifact(),
						targetArtifact, integrationId);
			}
			trackArtifactChange(synchronizationContext, targetArtifact, delta, deltaEvent);
			trackPersonChange(synchronizationContext, targetArtifact, targetPartition);
			integrationArtifactObserverExecutor
					.artifactProcessedWithChanges(synchronizationContext.getArtifact().getSourceArtifact(),
							targetArtifact);

		}
	}

	/**
	 * Builds the field flow from the context's configuration and asks whether the test step field
	 * of the source's logical schema flows for the context's entity flow type.
	 */
	private boolean testStepsAreFlowing(SynchronizationContext synchronizationContext,
			LogicalArtifact logicalArtifact) {
		EntityFieldFlow fieldFlow = EntityFieldFlow.create(synchronizationContext.getFieldFlow());
		Field<List<TestStep>> testStepField = getTestStepField(logicalArtifact);
		return fieldFlow.isFlowing(synchronizationContext.getEntityFlowType(), logicalArtifact.getSchema(),
				testStepField);
	}

	/**
	 * Picks the first field whose component type is TestStep and which is the standard TEST_STEPS
	 * field; the same lookup is used for logical, target and original artifacts.
	 */
	private Field<List<TestStep>> getTestStepField(Entity entity) {
		return FieldIterable.from(entity).componentType(TestStep.class)
				.filter(FieldPredicates.standardField(TestManagementStandardFields.TEST_STEPS)).firstFieldChecked();
	}

	/**
	 * Return the test steps of the given entity.
	 */
	@SuppressWarnings("unchecked")
	private List<TestStep> getTestSteps(Entity entity) {
		// The attribute is read through the located field, which is typed as a list of TestStep.
		return entity.getAttributeChecked(getTestStepField(entity));
	}

	private Artifact retrieveArtifact(SynchronizationContext synchronizationContext, ArtifactHandle targetHandle)
			throws TargetArtifactRemovedException {
		// Retrieval is scoped to the target collection, its partition and the integration; the
		// collection artifact's underlying source artifact is returned.
		try {
			return artifactRetriever
					.retrieveArtifact(targetHandle, synchronizationContext.getTargetCollection().getId(),
							synchronizationContext.getTargetCollectionPartitionId(),
							synchronizationContext.getIntegration())
					.getSourceArtifact();
		} catch (ArtifactNotFoundException e) {
			// Translates a missing target into the synchronization-specific exception, keeping the
			// handle's display string and the cause.
			throw new TargetArtifactRemovedException(targetHandle.getDisplayString(), e);
		}
	}

	private List<TestStep> applyTestStepMappings(List<TestStep> currentTestSteps,
			ArtifactService targetArtifactService,
			Artifact targetArtifact,
			List<TestStep> targetTestSteps,
			ArtifactAndModelMapping artifactAndModelMapping,
			String integrationId,
			CollectionArtifact sourceArtifact,
			CollectionPartition targetPartition) {
		// The parent context is built once per propagation, over a working copy that is separate
		// from the one used for the delta. Each step's child context derives its source and target
		// from it.
		EntityMappingContext parentContext = createMappingContext(sourceArtifact, targetArtifact.createWorkingCopy(),
				targetArtifactService, targetPartition);

		// A sequential stream map keeps the source order, which the positional association pairing
		// relies on.
		return currentTestSteps.stream()
				.map(testStep -> applyTestStepMapping(testStep, targetArtifactService, targetArtifact, targetTestSteps,
						artifactAndModelMapping, integrationId, sourceArtifact, targetPartition, parentContext))
				.collect(Collectors.toList());
	}

	private TestStep applyTestStepMapping(TestStep sourceTestStep,
			ArtifactService targetArtifactService,
			Artifact targetArtifact,
			List<TestStep> targetTestSteps,
			ArtifactAndModelMapping artifactAndModelMapping,
			String integrationId,
			CollectionArtifact sourceArtifact,
			CollectionPartition targetPartition,
			EntityMappingContext parentContext) {
		// The source step is first copied into the model's logical test step shape, and that copy
		// is the source entity of the step mapping.
		LogicalTestStep logicalTestStep = toLogicalTestStep(sourceTestStep, artifactAndModelMapping);
		TestStepBuilder testStepBuilder = getTestStepBuilder(sourceTestStep, targetArtifactService, targetArtifact,
				targetTestSteps, integrationId, sourceArtifact);
		EntityMappingContext mappingContext = createMappingContext(parentContext, logicalTestStep, testStepBuilder,
				targetPartition);
		// Only the mapping's test step mappings are applied, and they write into the builder.
		// create() then produces the step, which keeps any copied ID and fields the mappings did
		// not set.
		entityMappingService.applyMapping(artifactAndModelMapping, artifactAndModelMapping.getTestStepMappings(),
				mappingContext);
		return testStepBuilder.create();
	}

	private TestStepBuilder getTestStepBuilder(TestStep sourceTestStep,
			ArtifactService targetArtifactService,
			Artifact targetArtifact,
			List<TestStep> targetTestSteps,
			String integrationId,
			CollectionArtifact sourceArtifact) {
		// Without an ID field on both sides no association can be resolved, so every step starts
		// from an empty builder.
		if (testStepAssociationsAreSupported(sourceArtifact, targetArtifact)) {
			TestStepHandle sourceTestStepHandle = toTestStepHandle(sourceTestStep, sourceArtifact.getSourceArtifact());
			return getTestStepBuilderFromAssociation(sourceTestStepHandle, targetTestSteps, targetArtifactService,
					targetArtifact, integrationId);
		}

		return getEmptyTestStepBuilder(targetArtifactService, targetArtifact);
	}

	private TestStepBuilder getTestStepBuilderFromAssociation(TestStepHandle sourceTestStepHandle,
			List<TestStep> targetTestSteps, ArtifactService targetArtifactService,
			Artifact targetArtifact, String integrationId) {
		// The lookup key is the source step's ID together with the source artifact's handle.
		Optional<TestStepAssociation> testStepAssociation = testStepAssociationStorageService
				.getAssociatedTestStep(sourceTestStepHandle, integrationId);

		TestStepBuilder testStepBuilder = getEmptyTestStepBuilder(targetArtifactService, targetArtifact);
		if (testStepAssociation.isPresent()) {
			// If the association points to a step that is no longer in the target's current list,
			// the empty builder is kept, so a new target step is produced instead.
			testStepBuilder = targetTestSteps.stream()
					.filter(isAssociatedTestStep(testStepAssociation.get()))
					.findFirst()
					.map(testStep -> testStep.copy())
					.orElse(testStepBuilder);
		}

		return testStepBuilder;
	}

	private TestStepBuilder getEmptyTestStepBuilder(ArtifactService artifactService, Artifact artifact) {
		// The builder is created for a schema scope populated from the target artifact, so its
		// fields follow that artifact.
		return artifactService.newTestStepBuilder(getPopulatedArtifactSchemaScope(artifactService, artifact));
	}

	private Predicate<? super TestStep> isAssociatedTestStep(TestStepAssociation testStepAssociation) {
		// Only the ID strings are compared; the artifact handle stored in the association is not
		// checked here.
		return targetTestStep -> getTestStepIdAsString(targetTestStep)
				.equals(testStepAssociation.getAssociatedTestStepHandle().getTestStepId());
	}

	private ArtifactSchemaScope getPopulatedArtifactSchemaScope(ArtifactService targetArtifactService,
			Artifact targetArtifact) {
		ArtifactSchemaScope scope = targetArtifactService.getArtifactSchemaScope();
		// Copies only fields that have an equivalent in the scope, skipping fields the scope lacks
		// and fields it already has set. The returned scope therefore reflects this artifact's
		// values without overwriting defaults already present.
		EntityAttributeCopier.from(targetArtifact).to(scope).equivalentFieldsOnly().skipMissingTargetFields()
				.skipPopulatedFields().copy();
		return scope;
	}

	private EntityMappingContext createMappingContext(CollectionArtifact sourceEntity,
			MutableEntity targetEntity, ArtifactService targetArtifactService,
			CollectionPartition targetPartition) {
		MappingSource source = MappingSources.createFromCollectionArtifact(sourceEntity, artifactModelService);
		MutableEntityContext targetContext = EntityContexts.create(targetEntity, targetArtifactService);
		return createMappingContext(source, targetContext, targetPartition);
	}

	private EntityMappingContext createMappingContext(EntityMappingContext parentContext, Entity sourceEntity,
			MutableEntity targetEntity, CollectionPartition targetPartition) {
		MappingSource source = MappingSources.createChildWithEntity(parentContext.getSource(), sourceEntity);
		MutableEntityContext targetContext = EntityContexts.createChildContext(parentContext.getTargetContext(),
				targetEntity);
		return createMappingContext(source, targetContext, targetPartition);
	}

	private EntityMappingContext createMappingContext(MappingSource source, MutableEntityContext targetContext,
			CollectionPartition targetPartition) {
		// Every step mapping runs as CREATE with a default field flow, whether it starts from a
		// copied target step or an empty builder, and whatever the synchronization's own flow type
		// is.
		return EntityMappingContext.create(source, targetContext, Optional.of(targetPartition), EntityFlowType.CREATE,
				EntityFieldFlow.create());
	}

	private LogicalTestStep toLogicalTestStep(TestStep testStep, ArtifactAndModelMapping artifactAndModelMapping) {
		// The model is retrieved again for every mapped step.
		ArtifactModel artifactModel = artifactModelService.retrieve(artifactAndModelMapping.getArtifactModelId());
		LogicalTestStepWorkingCopy logicalTestStepBuilder = artifactModel.createTestStepWorkingCopy();
		// Fills every field of the logical working copy from the source step.
		EntityAttributeCopier.from(testStep).to(logicalTestStepBuilder).allTargetFields().copy();
		return logicalTestStepBuilder.toLogicalTestStep();
	}

	private boolean testStepAssociationsAreSupported(CollectionArtifact sourceArtifact, Artifact targetArtifact) {
		// On the source side the ID check runs on the artifact behind the collection field
		// descriptor located for the source collection. A missing descriptor or artifact counts as
		// not supported.
		boolean sourceHasIdField = testStepMappingFieldLocator
				.findTestStepToModelMappingCollectionFieldDescriptor(sourceArtifact.getCollection())
				.flatMap(sourceArtifact::getArtifactWithField)
				.map(this::testStepsHaveIdField)
				.orElse(false);
		// Associations are supported only when both the source and the target test step schemas
		// have the standard test step ID field.
		return sourceHasIdField && testStepsHaveIdField(targetArtifact);
	}

	private boolean testStepsHaveIdField(Artifact artifact) {
		ArtifactService artifactService = artifactServiceLocator.getArtifactService(artifact.getRepositoryHandle());
		ArtifactSchemaScope scope = getPopulatedArtifactSchemaScope(artifactService, artifact);
		// Resolves the test step schema for the artifact's populated scope and checks it for the
		// test step ID field.
		return artifactService.getTestStepSchema(scope).hasField(TestManagementStandardFields.TEST_STEP_ID);
	}

	private void updateTestStepAssociations(ArtifactDeltaEvent deltaEvent, List<TestStep> currentTestSteps,
			Artifact sourceArtifact, Artifact targetArtifact, String integrationId) {
		// The original artifact is the source state before the change; comparing its steps with
		// the current ones shows which source steps were removed.
		List<TestStep> previousTestSteps = getTestSteps(deltaEvent.getDelta().getOriginalArtifact());
		List<TestStepHandle> previousTestStepHandles = convertToTestStepHandles(sourceArtifact, previousTestSteps);
		List<TestStepHandle> currentTestStepHandles = convertToTestStepHandles(sourceArtifact, currentTestSteps);

		// Removals are handled before creations, so associations of steps deleted on the source
		// are gone before the remaining steps are paired.
		deleteAssociationsRemovedOnSourceSide(currentTestStepHandles, previousTestStepHandles, integrationId);
		createAssociationsAddedOnTargetSide(targetArtifact, currentTestStepHandles, integrationId);
	}

	private void deleteAssociationsRemovedOnSourceSide(List<TestStepHandle> currentTestSteps,
			List<TestStepHandle> previousTestSteps, String integrationId) {
		// Example: previous IDs [a, b, c] and current IDs [a, c] give [b]; only b's association is
		// considered for deletion.
		List<TestStepHandle> removedTestStepHandles = findListDifference(previousTestSteps, currentTestSteps);
		// deleteAssociation is called only when the store actually returns an association for that
		// removed handle.
		removedTestStepHandles.stream()
				.forEach(testStepHandle -> testStepAssociationStorageService
						.getAssociatedTestStep(testStepHandle, integrationId).ifPresent(
								association -> testStepAssociationStorageService.deleteAssociation(testStepHandle,
										integrationId)));
	}

	private void createAssociationsAddedOnTargetSide(Artifact targetArtifact,
			List<TestStepHandle> currentTestSteps, String integrationId) {
		// These are the target steps after the update, in the same order as the mapped list, so
		// index i corresponds to source step i.
		List<TestStep> associatedTestSteps = getTestSteps(targetArtifact);
		List<TestStepHandle> associatedTestStepHandles = convertToTestStepHandles(targetArtifact, associatedTestSteps);
		// Validation runs on the full source and target handle lists before any association is
		// deleted or created.
		testStepAssociationValidator.validateTestStepAssociations(currentTestSteps, associatedTestStepHandles);

		currentTestSteps.stream().forEach(testStepHandle -> {
			Optional<TestStepAssociation> testStepAssociation = testStepAssociationStorageService
					.getAssociatedTestStep(testStepHandle, integrationId);

			if (testStepAssociation.isPresent()) {
				// An association whose target step vanished from the target is deleted and then
				// re-created against the step at the same position.
				if (isTestStepAssociationStale(associatedTestStepHandles, testStepAssociation.get())) {
					testStepAssociationStorageService.deleteAssociation(testStepHandle, integrationId);
					createTestStepAssociation(targetArtifact, currentTestSteps, integrationId, associatedTestSteps,
							testStepHandle);
				}
			} else {
				// A source step without an association is paired with the target step at its
				// position.
				createTestStepAssociation(targetArtifact, currentTestSteps, integrationId, associatedTestSteps,
						testStepHandle);
			}
		});
	}

	/**
	 * The association is stale if the associated target test step is no longer present on the target artifact.
	 */
	private boolean isTestStepAssociationStale(List<TestStepHandle> associatedTestStepHandles,
			TestStepAssociation testStepAssociation) {
		// Compares whole handles, so both the test step ID and the artifact handle must match for
		// the association to count as current.
		return associatedTestStepHandles.stream()
				.noneMatch(handle -> handle.equals(testStepAssociation.getAssociatedTestStepHandle()));
	}

	private void createTestStepAssociation(Artifact targetArtifact, List<TestStepHandle> currentTestSteps,
			String integrationId, List<TestStep> associatedTestSteps, TestStepHandle testStepHandle) {
		// Pairs by position: for source handles [s1, s2, s3] and target steps [t1, t2, t3], s2
		// pairs with t2. indexOf returns the first equal handle, so duplicate source handles pair
		// with the same position.
		TestStep associatedTestStep = associatedTestSteps.get(currentTestSteps.indexOf(testStepHandle));
		TestStepHandle associatedTestStepHandle = toTestStepHandle(associatedTestStep, targetArtifact);
		Optional<TestStepAssociation> testStepAssociation = testStepAssociationStorageService
				.getAssociatedTestStep(associatedTestStepHandle, integrationId);
		// Creates the association only when the store has none for the target step handle, so this
		// path never links an already associated target step a second time.
		if (!testStepAssociation.isPresent()) {
			testStepAssociationStorageService.createAssociation(testStepHandle, associatedTestStepHandle,
					integrationId);
		}
	}

	private TestStepHandle toTestStepHandle(TestStep testStep, Artifact artifact) {
		// A handle combines the step's ID string with the owning artifact's handle, so equal IDs
		// on different artifacts give different handles.
		return new TestStepHandle(getTestStepIdAsString(testStep), artifact.toHandle());
	}

	private List<TestStepHandle> convertToTestStepHandles(Artifact artifact, List<TestStep> testSteps) {
		return testSteps.stream().map(testStep -> toTestStepHandle(testStep, artifact)).collect(Collectors.toList());
	}

	private List<TestStepHandle> findListDifference(List<TestStepHandle> originalList,
			List<TestStepHandle> listToCompare) {
		// Keeps each handle of the first list whose test step ID appears nowhere in the second
		// list; artifact handles are ignored, and each element is checked against the whole second
		// list.
		return originalList.stream()
				.filter(originalTestStep -> listToCompare.stream()
						.noneMatch(comparedTestStep -> originalTestStep.getTestStepId()
								.equals(comparedTestStep.getTestStepId())))
				.collect(Collectors.toList());
	}

	private String getTestStepIdAsString(TestStep testStep) {
		// A step whose schema carries the logical ID field uses that value directly; otherwise the
		// standard test step ID is read and turned into a string, which assumes it is set.
		if (testStep.getSchema().hasField(LogicalTestStepFields.ID)) {
			return testStep.getAttributeChecked(LogicalTestStepFields.ID);
		}

		return testStep.getAttributeChecked(TestManagementStandardFields.TEST_STEP_ID).toString();
	}

	private void trackArtifactChange(SynchronizationContext synchronizationContext, Artifact targetArtifact,
			ArtifactDelta delta, ArtifactDeltaEvent deltaEvent) {
		Artifact sourceArtifact = synchronizationContext.getArtifact().getSourceArtifact();
		// Records the update with the source artifact as origin and the exact delta that was
		// applied to the target.
		ArtifactChange updateChange = changeService.createUpdateChange(Optional.of(sourceArtifact),
				targetArtifact, delta);
		changeTrackingService.addArtifactChange(synchronizationContext.getIntegration(), deltaEvent, updateChange);
	}

	private void trackPersonChange(SynchronizationContext synchronizationContext, Artifact targetArtifact,
			CollectionPartition targetPartition) {
		RepositoryCollection targetCollection = synchronizationContext.getTargetCollection();
		// The target collection's mapping to the model may be absent; it is passed on as an
		// Optional, together with the partition resolved during propagation.
		Optional<ArtifactAndModelMapping> mappingToModel = mappingModelService
				.getMappingToModel(targetCollection);
		Optional<CollectionPartition> collectionPartition = Optional.of(targetPartition);
		personTrackingService.addAllPersons(targetArtifact, synchronizationContext.getIntegration(), mappingToModel,
				collectionPartition);
	}

}
