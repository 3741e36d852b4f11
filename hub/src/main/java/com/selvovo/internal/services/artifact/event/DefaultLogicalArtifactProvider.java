/*
 * Turns repository artifacts, and artifact events, into logical artifacts built on the
 * collection's artifact model. A source artifact is wrapped in a CollectionArtifact and added to
 * the participant context. The collection's artifact-to-model mapping is then filtered to the
 * mappings this artifact can feed, optionally narrowed to requested model fields. The filtered
 * mapping is applied to a fresh working copy of the model, first for artifact fields and then for
 * each source test step. Events that already embed a logical artifact skip conversion once their
 * model id is checked. copyWithValidSchema rebuilds a logical artifact whose schema no longer
 * matches its model.
 */
package com.selvovo.internal.services.artifact.event;

import com.google.common.base.Preconditions;
import com.selvovo.artifacts.Artifact;
import com.selvovo.artifacts.ArtifactHandle;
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
import com.selvovo.hub.artifactevent.ArtifactEvent;
import com.selvovo.hub.artifactevent.LazyLogicalArtifact;
import com.selvovo.hub.artifactevent.LogicalArtifactProvider;
import com.selvovo.hub.artifactmodel.ArtifactModel;
import com.selvovo.hub.artifactmodel.ArtifactModelService;
import com.selvovo.hub.artifactmodel.LogicalArtifact;
import com.selvovo.hub.artifactmodel.LogicalArtifactWorkingCopy;
import com.selvovo.hub.artifactmodel.LogicalTestStep;
import com.selvovo.hub.artifactmodel.LogicalTestStepFields;
import com.selvovo.hub.artifactmodel.LogicalTestStepWorkingCopy;
import com.selvovo.hub.collection.Collection;
import com.selvovo.hub.collection.CollectionService;
import com.selvovo.hub.collection.RepositoryCollection;
import com.selvovo.hub.collection.RepositoryCollectionArtifactAndModelMappingService;
import com.selvovo.hub.collection.RepositoryCollectionService;
import com.selvovo.hub.collection.artifacts.CollectionArtifact;
import com.selvovo.hub.collection.artifacts.CollectionArtifactFactory;
import com.selvovo.hub.collection.artifacts.CollectionPartitionArtifactService;
import com.selvovo.hub.context.HubContextService;
import com.selvovo.hub.executor.HubExecutorContextService;
import com.selvovo.hub.fielddescriptor.FieldDescriptor;
import com.selvovo.hub.fielddescriptor.FieldDescriptorPredicates;
import com.selvovo.hub.integration.Integration;
import com.selvovo.hub.mapping.ArtifactAndModelMapping;
import com.selvovo.hub.mapping.FieldMapping;
import com.selvovo.hub.mapping.MappingPredicates;
import com.selvovo.hub.repository.artifact.ArtifactServiceLocator;
import com.selvovo.hub.repository.exception.InvalidArtifactEventException;
import com.selvovo.hub.transform.context.EntityContexts;
import com.selvovo.hub.transform.context.MutableEntityContext;
import com.selvovo.services.integration.EntityFieldFlow;
import com.selvovo.services.integration.EntityFlowType;
import com.selvovo.services.mapping.EntityMappingContext;
import com.selvovo.services.mapping.EntityMappingService;
import com.selvovo.services.mapping.MappingSource;
import com.selvovo.services.mapping.MappingSources;

import java.text.MessageFormat;
import java.util.List;
import java.util.Optional;
import java.util.function.Function;
import java.util.stream.Collectors;

import javax.inject.Inject;

import lombok.NonNull;

import org.springframework.stereotype.Component;

/**
 * Default implementation of {@link LogicalArtifactProvider}.
 */
@Component
public class DefaultLogicalArtifactProvider implements LogicalArtifactProvider {

    /**
     * Every collaborator is set once in the constructor, so the provider keeps no state of its own
     * between calls.
     */
    private final ArtifactServiceLocator artifactServiceLocator;
    private final ArtifactModelService artifactModelService;
    private final CollectionService collectionService;
    private final RepositoryCollectionService repositoryCollectionService;
    private final EntityMappingService entityMappingService;
    private final HubExecutorContextService executorContextService;
    private final HubContextService contextService;
    private final RepositoryCollectionArtifactAndModelMappingService mappingModelService;
    private final CollectionPartitionArtifactService collectionPartitionArtifactService;
    private final CollectionArtifactFactory collectionArtifactFactory;

    @Inject
    DefaultLogicalArtifactProvider(ArtifactServiceLocator artifactServiceLocator,
            ArtifactModelService artifactModelService, CollectionService collectionService,
            RepositoryCollectionService repositoryCollectionService, EntityMappingService entityMappingService,
            HubExecutorContextService executorContextService, HubContextService contextService,
            RepositoryCollectionArtifactAndModelMappingService mappingModelService,
            CollectionPartitionArtifactService collectionPartitionArtifactService,
            CollectionArtifactFactory collectionArtifactFactory) {
        this.artifactServiceLocator = artifactServiceLocator;
        this.artifactModelService = artifactModelService;
        this.collectionService = collectionService;
        this.repositoryCollectionService = repositoryCollectionService;
        this.entityMappingService = entityMappingService;
        this.executorContextService = executorContextService;
        this.contextService = contextService;
        this.mappingModelService = mappingModelService;
        this.collectionPartitionArtifactService = collectionPartitionArtifactService;
        this.collectionArtifactFactory = collectionArtifactFactory;
    }

    /**
     * Resolves the repository collection that encloses the partition, then defers to the overload
     * that takes the collection.
     */
    public LogicalArtifact computeLogicalArtifactFromArtifact(@NonNull Artifact artifact,
            @NonNull String collectionPartitionId) {
        RepositoryCollection enclosingCollection = repositoryCollectionService
                .findEnclosingCollectionChecked(collectionPartitionId);
        return computeLogicalArtifactFromArtifact(artifact, enclosingCollection);
    }

    @Override
    public LogicalArtifact computeLogicalArtifactFromArtifact(@NonNull Artifact artifact,
            @NonNull RepositoryCollection collection) {
        // The factory pairs the artifact with its collection, which the mapping filter later asks
        // which source fields are applicable.
        CollectionArtifact collectionArtifact = collectionArtifactFactory.create(collection, artifact);
        return computeLogicalArtifactFromCollectionArtifact(collectionArtifact);
    }

    /**
     * An empty Optional leaves the model-field filter off, so every applicable mapping is kept.
     */
    public LogicalArtifact computeLogicalArtifactFromCollectionArtifact(@NonNull CollectionArtifact collectionArtifact) {
        return computeLogicalArtifactFromCollectionArtifact(collectionArtifact, Optional.empty());
    }

    /**
     * Keeps only those artifact field mappings with at least one target that resolves within the
     * given model fields.
     */
    LogicalArtifact computeLogicalArtifactFromCollectionArtifact(CollectionArtifact collectionArtifact,
            List<Field<?>> modelFieldsToInclude) {
        return computeLogicalArtifactFromCollectionArtifact(collectionArtifact, Optional.of(modelFieldsToInclude));
    }

    private LogicalArtifact computeLogicalArtifactFromCollectionArtifact(CollectionArtifact collectionArtifact,
            Optional<List<Field<?>>> modelFieldsToInclude) {
        // The context is expanded before any mapping runs, so the transforms applied later already
        // see this artifact as a participant.
        expandContext(collectionArtifact.getSourceArtifact());
        ArtifactAndModelMapping artifactEntityMappingModel = getFilteredMappingToModel(collectionArtifact,
                modelFieldsToInclude);
        return createLogicalArtifact(collectionArtifact, artifactEntityMappingModel);
    }

    public LogicalArtifactWithSource computeLogicalArtifactFromEvent(@NonNull Integration integration,
            @NonNull ArtifactEvent artifactEvent) {
        // A collection without a model fails here with IllegalStateException; checkNotNull then
        // returns the id as a value the compiler treats as non-null.
        Collection collection = collectionService.retrieve(artifactEvent.getCollectionId());
        Preconditions.checkState(collection.getArtifactModelId() != null, "Collection must have model defined");
        String artifactModelId = Preconditions.checkNotNull(collection.getArtifactModelId());

        // If the event has an embedded logical artifact, don't bother converting anything
        if (artifactEvent.getLogicalArtifact().isPresent()) {
            LogicalArtifact logicalArtifact = artifactEvent.getLogicalArtifact().get();
            // An embedded artifact built on another model is rejected with IllegalStateException
            // rather than used; no source artifact is returned because none was read.
            checkLogicalArtifactModelId(logicalArtifact, artifactModelId);
            return new LogicalArtifactWithSource(logicalArtifact, Optional.empty());
        }

        // Without an embedded artifact, the event must carry both a partition id and a handle; if
        // either is absent, Optional.get throws NoSuchElementException.
        String collectionPartitionId = artifactEvent.getCollectionPartitionId().get();
        ArtifactHandle artifactHandle = artifactEvent.getArtifactHandle().get();
        // A handle whose artifact is gone surfaces as InvalidArtifactEventException, not
        // ArtifactNotFoundException.
        CollectionArtifact artifact = retrieveArtifact(integration, collectionPartitionId, artifactHandle);
        LogicalArtifact logicalArtifact = computeLogicalArtifactFromCollectionArtifact(artifact);
        // The repository artifact is returned with the result so callers can use both the source
        // and the mapped form.
        return new LogicalArtifactWithSource(logicalArtifact, Optional.of(artifact.getSourceArtifact()));
    }

    /**
     * When the stored schema still equals the model's current schema, the same instance is
     * returned unchanged. Otherwise a working copy of the current model is filled in two passes.
     * Equivalent fields are copied first, then each field still empty is matched through its field
     * descriptor. A field set in the first pass is never overwritten by the second.
     */
    public LogicalArtifact copyWithValidSchema(@NonNull LogicalArtifact logicalArtifact) {
        ArtifactModel model = artifactModelService.retrieve(logicalArtifact.getArtifactModel().getId());
        if (model.getArtifactSchemaModel().getSchema().equals(logicalArtifact.getSchema())) {
            return logicalArtifact;
        }

        LogicalArtifactWorkingCopy workingCopy = model.createWorkingCopy();
        copyByEquivalentField(logicalArtifact, workingCopy);
        copyUnpopulatedFieldsByFieldDescriptor(logicalArtifact, workingCopy);
        return workingCopy.toLogicalArtifact();
    }

    /**
     * The model is retrieved now, but passing this provider lets the lazy artifact run the mapping
     * only when it is needed.
     */
    public LazyLogicalArtifact createLazyLogicalArtifact(CollectionArtifact sourceArtifact) {
        String artifactModelId = sourceArtifact.getCollection().getArtifactModelId();
        Preconditions.checkState(artifactModelId != null, "Collection must have model defined");
        return new DefaultLazyLogicalArtifact(this, sourceArtifact,
                artifactModelService.retrieve(artifactModelId));
    }

    private CollectionArtifact retrieveArtifact(Integration integration, String collectionPartitionId,
            ArtifactHandle artifactHandle) {
        try {
            return collectionPartitionArtifactService
                    .retrieveArtifactIncludingMappedRoutedAndStandardFields(artifactHandle, collectionPartitionId,
                            integration);
        } catch (ArtifactNotFoundException e) {
            // The original exception is kept as the cause, and the message names the handle that
            // could not be found.
            throw new InvalidArtifactEventException(
                    MessageFormat.format("Artifact {0} no longer exists", artifactHandle), e);
        }
    }

    private void copyByEquivalentField(LogicalArtifact source, LogicalArtifactWorkingCopy target) {
        // Only fields that have an equivalent in the target schema are copied, and source fields
        // missing from the target are skipped rather than failing the copy.
        EntityAttributeCopier.from(source).to(target).equivalentFieldsOnly().skipMissingTargetFields().copy();
    }

    private void copyUnpopulatedFieldsByFieldDescriptor(LogicalArtifact source, LogicalArtifactWorkingCopy target) {
        // The empty fields are collected into a list before copying starts, so filling them does
        // not change which fields are visited.
        getFieldsWithEmptyAttribute(target).forEach((targetField) -> copyByFieldDescriptor(source, target, targetField));
    }

    private <T> void copyByFieldDescriptor(LogicalArtifact source, LogicalArtifactWorkingCopy target,
            Field<T> targetField) {
        // The target field's descriptor is looked up in the source schema; when no source field
        // matches, the target attribute stays empty.
        FieldDescriptor<T> fieldDescriptor = FieldDescriptor.from(targetField);
        Optional<Field<T>> sourceField = fieldDescriptor.resolveWithin(source);
        if (sourceField.isPresent()) {
            target.setAttribute(targetField, source.getAttribute(sourceField.get()));
        }
    }

    private List<Field<?>> getFieldsWithEmptyAttribute(Entity entity) {
        // Walks every field of the entity's schema and keeps the ones whose attribute is empty,
        // returning them as a new list.
        return FieldIterable.from(entity).stream().filter(entity::isAttributeEmpty).collect(Collectors.toList());
    }

    private void checkLogicalArtifactModelId(LogicalArtifact logicalArtifact, String artifactModelId) {
        String actualArtifactModelId = logicalArtifact.getArtifactModel().getId();
        // Both ids go into the message so a mismatch shows which model was expected and which one
        // arrived.
        Preconditions.checkState(artifactModelId.equals(actualArtifactModelId),
                MessageFormat.format("Unexpected artifactModelId, expected: {0}, got: {1}",
                        artifactModelId, actualArtifactModelId));
    }

    /**
     * Throws IllegalStateException when the collection has no artifact-to-model mapping.
     */
    ArtifactAndModelMapping getMappingToModel(RepositoryCollection collection) {
        Optional<ArtifactAndModelMapping> mappingToModel = mappingModelService.getMappingToModel(collection);
        Preconditions.checkState(mappingToModel.isPresent(), "Could not find an appropriate model mapping");
        return mappingToModel.get();
    }

    private ArtifactAndModelMapping getFilteredMappingToModel(CollectionArtifact collectionArtifact,
            Optional<List<Field<?>>> modelFieldsToInclude) {
        ArtifactAndModelMapping toModelMapping = getMappingToModel(collectionArtifact.getCollection());
        // A mapping survives only if every one of its source fields is applicable to this
        // artifact. For example, a mapping with sources A and B is dropped when B is not
        // applicable, even though A is. When model fields are given, at least one target must also
        // resolve among them.
        List<FieldMapping> filteredArtifactFieldMappings = toModelMapping.getArtifactMappings().getFieldMappings()//
                .stream()//
                .filter(mapping -> mapping.getSources().stream().allMatch(collectionArtifact::isFieldApplicable))//
                .filter(mapping -> modelFieldsToInclude.map(containsAnyTargetOf(mapping)).orElse(true))//
                .collect(Collectors.toList());
        // Only the artifact field mappings are replaced in the copy, so the stored mapping is left
        // unmodified.
        return toModelMapping//
                .copy()//
                .artifactFieldMappings(filteredArtifactFieldMappings)//
                .create();
    }

    /**
     * Returned as a function so Optional.map applies it only when a field list was supplied; the
     * orElse(true) in the caller covers the empty case.
     */
    private Function<List<Field<?>>, Boolean> containsAnyTargetOf(FieldMapping mapping) {
        return fields -> mapping.getTargets()//
                .stream()//
                .anyMatch(target -> target.resolveWithin(fields).isPresent());
    }

    private LogicalArtifact createLogicalArtifact(CollectionArtifact sourceArtifact, ArtifactAndModelMapping mapping) {
        // The model comes from the mapping's model id, not from the collection. The artifact
        // service for the source repository is passed to the mapping source as the provider of
        // source options.
        ArtifactModel artifactModel = artifactModelService.retrieve(mapping.getArtifactModelId());
        LogicalArtifactWorkingCopy workingCopy = artifactModel.createWorkingCopy();
        ArtifactService sourceOptionsProvider = artifactServiceLocator.getArtifactService(sourceArtifact
                .getSourceArtifact().getRepositoryHandle());

        // Artifact fields are mapped before test steps, so the test step field written afterwards
        // replaces whatever the artifact mappings placed there.
        applyArtifactMappings(sourceArtifact, mapping, workingCopy, sourceOptionsProvider);
        // Test steps are looked up in the filtered mapping, so if the TEST_STEPS mapping was
        // filtered out, no steps are transformed.
        applyTestStepMappings(sourceArtifact, mapping, artifactModel, workingCopy, sourceOptionsProvider);
        return workingCopy.toLogicalArtifact();
    }

    private void applyArtifactMappings(CollectionArtifact sourceArtifact, ArtifactAndModelMapping mapping,
            LogicalArtifactWorkingCopy workingCopy, ArtifactService sourceOptionsProvider) {
        EntityMappingContext entityMappingContext = createMappingContext(sourceOptionsProvider, sourceArtifact,
                workingCopy);
        entityMappingService.applyMapping(mapping, mapping.getArtifactMappings(), entityMappingContext);
    }

    private void applyTestStepMappings(CollectionArtifact sourceArtifact, ArtifactAndModelMapping mapping,
            ArtifactModel artifactModel, LogicalArtifactWorkingCopy workingCopy, ArtifactService sourceOptionsProvider) {
        Optional<List<TestStep>> sourceTestSteps = getSourceTestSteps(sourceArtifact, mapping);
        // The test step field is left untouched when there is no test step mapping or the model
        // has no test step schema.
        if (!sourceTestSteps.isPresent() || !artifactModel.getTestStepSchemaModel().isPresent()) {
            return;
        }

        // Built once and shared by every step, so each step's context is a child of the same
        // parent.
        EntityMappingContext parentContext = createMappingContext(sourceOptionsProvider, sourceArtifact, workingCopy);
        List<TestStep> transformedTestSteps = sourceTestSteps
                .get()
                .stream()//
                .map(applyTestStepMapping(parentContext, mapping, artifactModel)) //
                .map(LogicalTestStep::toTestStep) //
                .collect(Collectors.toList());
        // Replaces the whole test step list with the transformed steps, keeping their source
        // order.
        workingCopy.setAttribute(getTestStepField(workingCopy), transformedTestSteps);
    }

    private Optional<List<TestStep>> getSourceTestSteps(CollectionArtifact sourceArtifact,
            ArtifactAndModelMapping mapping) {
        // Finds the first one-to-one mapping whose descriptor is for the standard TEST_STEPS field
        // with TestStep components. It takes that mapping's first source descriptor, casts it to a
        // list-of-TestStep descriptor without a check, and reads that attribute from the
        // collection artifact. The result is empty when no such mapping exists.
        return mapping //
                .getArtifactMappings() //
                .getFieldMappings() //
                .stream() //
                .filter(MappingPredicates.isOneToOneFieldMappingMatching( //
                        FieldDescriptorPredicates.componentType(TestStep.class) //
                                .and(FieldDescriptorPredicates.standardField(TestManagementStandardFields.TEST_STEPS)))) //
                .findFirst() //
                .map(FieldMapping::getSources) //
                .map(descriptors -> descriptors.get(0)) //
                .map(fieldDescriptor -> (FieldDescriptor<List<TestStep>>) fieldDescriptor) //
                .map(sourceArtifact::getAttribute);
    }

    private Function<TestStep, LogicalTestStep> applyTestStepMapping(EntityMappingContext parentContext,
            ArtifactAndModelMapping artifactAndModelMapping, ArtifactModel artifactModel) {
        return testStep -> {
            // Each source step gets its own fresh working copy, so attributes never leak from one
            // step to the next.
            LogicalTestStepWorkingCopy logicalTestStepWorkingCopy = artifactModel.createTestStepWorkingCopy();
            EntityMappingContext testStepEntityMappingContext = createMappingContext(parentContext, testStep,
                    logicalTestStepWorkingCopy);
            entityMappingService.applyMapping(artifactAndModelMapping, artifactAndModelMapping.getTestStepMappings(),
                    testStepEntityMappingContext);

            // Carry the source test step ID over into the logical test step as a string
            if (testStep.getSchema().hasField(TestManagementStandardFields.TEST_STEP_ID)) {
                Field<String> syntheticTestStepIdField = logicalTestStepWorkingCopy //
                        .getSchema()
                        .getFieldChecked(LogicalTestStepFields.ID);
                logicalTestStepWorkingCopy.setAttribute(syntheticTestStepIdField, getTestStepIdAsString(testStep));
            }

            return logicalTestStepWorkingCopy.toLogicalTestStep();
        };
    }

    private String getTestStepIdAsString(TestStep testStep) {
        // The id is turned into a string with toString, whatever its stored type.
        return testStep.getAttributeChecked(TestManagementStandardFields.TEST_STEP_ID).toString();
    }

    private EntityMappingContext createMappingContext(ArtifactService sourceOptionsProvider,
            CollectionArtifact sourceArtifact, MutableEntity targetEntity) {
        // The mapping source wraps the collection artifact and its repository's artifact service,
        // and the target context is bound to the model service.
        MappingSource source = MappingSources.createFromCollectionArtifact(sourceArtifact, sourceOptionsProvider);
        MutableEntityContext targetContext = EntityContexts.create(targetEntity, artifactModelService);
        return createMappingContext(source, targetContext);
    }

    private EntityMappingContext createMappingContext(EntityMappingContext parentContext, Entity sourceEntity,
            MutableEntity targetEntity) {
        // The source and target are both built as children of the parent contexts, so a test step
        // mapping still works within the enclosing artifact.
        MappingSource source = MappingSources.createChildWithEntity(parentContext.getSource(), sourceEntity);
        MutableEntityContext targetContext = EntityContexts.createChildContext(parentContext.getTargetContext(),
                targetEntity);
        return createMappingContext(source, targetContext);
    }

    private EntityMappingContext createMappingContext(MappingSource source, MutableEntityContext targetContext) {
        // Every context uses the CREATE flow with a fresh EntityFieldFlow and no third argument,
        // so the mapping fills a new entity rather than updating an existing one.
        return EntityMappingContext.create(source, targetContext, Optional.empty(), EntityFlowType.CREATE,
                EntityFieldFlow.create());
    }

    /**
     * Picks the first field with TestStep components that is the standard TEST_STEPS field;
     * firstFieldChecked is the call that demands one exists.
     */
    private Field<List<TestStep>> getTestStepField(Entity entity) {
        return FieldIterable //
                .from(entity) //
                .componentType(TestStep.class) //
                .filter(FieldPredicates.standardField(TestManagementStandardFields.TEST_STEPS)) //
                .firstFieldChecked();
    }

    /**
     * Expands the participant context with the given artifact before its fields are transformed.
     */
    private void expandContext(Artifact artifact) {
        executorContextService.expandParticipantContext(contextService.create(artifact));
    }
}
