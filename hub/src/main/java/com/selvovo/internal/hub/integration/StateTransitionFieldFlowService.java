package com.selvovo.internal.hub.integration;

import com.google.common.base.Preconditions;
import com.selvovo.artifacts.ArtifactSchemaScope;
import com.selvovo.artifacts.ArtifactService;
import com.selvovo.artifacts.EntityAttributeCopier;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.FieldPredicates;
import com.selvovo.artifacts.schema.Schema;
import com.selvovo.hub.collection.CollectionPartition;
import com.selvovo.hub.collection.CollectionPartitionService;
import com.selvovo.hub.collection.RepositoryCollection;
import com.selvovo.hub.collection.RepositoryCollectionArtifactAndModelMappingService;
import com.selvovo.hub.collection.mapping.RepositoryCollectionStateTransitionConfigurationsProvider;
import com.selvovo.hub.fielddescriptor.FieldDescriptor;
import com.selvovo.hub.fielddescriptor.FieldDescriptors;
import com.selvovo.hub.integration.FieldFlow;
import com.selvovo.hub.mapping.ArtifactAndModelMapping;
import com.selvovo.hub.mapping.statetransition.StateTransitionConfiguration;
import com.selvovo.hub.mapping.statetransition.StateTransitionConfigurationType;
import com.selvovo.hub.repository.artifact.ArtifactServiceLocator;

import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

/**
 * Defines the default behavior for state transition fields.
 */
@Component
class StateTransitionFieldFlowService {

    private final RepositoryCollectionStateTransitionConfigurationsProvider configurationsProvider;
    private final RepositoryCollectionArtifactAndModelMappingService collectionMappingService;
    private final CollectionPartitionService collectionPartitionService;
    private final ArtifactServiceLocator artifactServiceLocator;

    @Inject
    public StateTransitionFieldFlowService(
            RepositoryCollectionStateTransitionConfigurationsProvider configurationsProvider,
            RepositoryCollectionArtifactAndModelMappingService collectionMappingService,
            CollectionPartitionService collectionPartitionService, ArtifactServiceLocator artifactServiceLocator) {
        this.configurationsProvider = configurationsProvider;
        this.collectionMappingService = collectionMappingService;
        this.collectionPartitionService = collectionPartitionService;
        this.artifactServiceLocator = artifactServiceLocator;
    }

    /**
     * Will compute the default state transition fields and their flows.
     * 
     * <p>
     * Fields in graph state transition configurations will be initialized with flow NEVER, unless a repository field
     * mapped from them is required for artifact creation, in which case they will be set to CREATION_ONLY.
     * 
     * @param modelSchema the model to represent the flows. Must not be null
     * @param collection the collection that maybe be flown.
     * @return the default flows for the transition fields. Never null. May be empty.
     */
    List<FieldFlow> getDefaultFlowsForTransitionFields(final Schema modelSchema, RepositoryCollection collection) {
        Preconditions.checkNotNull(modelSchema);
        Preconditions.checkNotNull(collection);

        final List<StateTransitionConfiguration> stateTransitionConfigurations = configurationsProvider
                .getStateTransitionConfigurations(collection);
        final ModelFieldFlows flows = new ModelFieldFlows(modelSchema);

        stateTransitionConfigurations
                .stream()
                .filter(model -> StateTransitionConfigurationType.GRAPH.equals(model.getType()))
                .flatMap(stateTransitionConfiguration -> resolveTransitionFieldsInConfiguration(modelSchema,
                        stateTransitionConfiguration))
                .forEach(modelField -> addComputedFlow(collection, flows, modelField));

        return flows.toFieldFlows();
    }

    private Stream<Field<?>> resolveTransitionFieldsInConfiguration(final Schema modelSchema,
            StateTransitionConfiguration stateTransitionConfiguration) {
        return stateTransitionConfiguration
                .getModelFields()
                .stream()
                .map(fieldTemplate -> fieldTemplate.resolveWithin(modelSchema))
                .flatMap(optionalField -> optionalField.stream());
    }

    private void addComputedFlow(RepositoryCollection collection, ModelFieldFlows flows, Field<?> modelField) {
        if (mappingMustBeAppliedToCreateArtifact(collection, modelField)) {
            flows.addFlow(modelField, FieldFlow.Flow.CREATION_ONLY);
        } else {
            flows.addFlow(modelField, FieldFlow.Flow.NEVER);
        }
    }

    /**
     * Determines if the mapping from the modelField to artifact field on the collection must be applied when an
     * artifact is created in the collection.
     * 
     * @param collection
     *            the collection in which artifacts will be created or updated.
     * @param modelField
     *            the model field that is mapped onto the repository collection.
     * @return true if the mapping must be applied when an artifact is created. Otherwise false.
     */
    private boolean mappingMustBeAppliedToCreateArtifact(RepositoryCollection collection, Field<?> modelField) {
        List<FieldDescriptor<?>> repositoryFieldsMappedToModelField = findRepositoryFieldsMappedToModelField(
                collectionMappingService.getMappingFromModel(collection), modelField);

        CollectionPartition exemplarPartition = collectionPartitionService.getExemplarCollectionPartition(collection);
        ArtifactService artifactService = artifactServiceLocator
                .getArtifactService(collection.getRepositoryHandle());
        ArtifactSchemaScope partitionScope = artifactService.getArtifactSchemaScope();
        // first, we need to copy values from the exemplar partition in order to filter the correct
        // schema.
        EntityAttributeCopier.from(exemplarPartition).to(partitionScope).equivalentFieldsOnly().skipMissingTargetFields().copy();

        if (artifactService.getArtifactServiceCapabilities(partitionScope).supportsCreateArtifact()) {
            Schema creationSchema = artifactService.getArtifactCreationSchema(partitionScope);
            // Descriptors are resolved against the creation schema, so fields that are not part of
            // creation cannot count as required.
            List<Field<?>> mappedCreationFields = FieldDescriptors.toFields(creationSchema,
                    repositoryFieldsMappedToModelField);
            if (mappedCreationFields.stream().anyMatch(FieldPredicates.required())) {
                return true;
            }
        }
        return false;
    }

    private List<FieldDescriptor<?>> findRepositoryFieldsMappedToModelField(
            Optional<ArtifactAndModelMapping> fromCollectionMapping, Field<?> modelField) {
        // Collects the targets of every field mapping whose source includes modelField. A missing
        // collection mapping gives an empty list.
        return fromCollectionMapping
                .map(
                        artifactAndModelMapping -> artifactAndModelMapping.getArtifactMappings()
                                .getFieldMappings().stream().filter(mapping -> mapping.hasSourceField(modelField))
                                .flatMap(mapping -> mapping.getTargets().stream()).collect(Collectors.toList())

                ).orElse(Collections.emptyList());

    }

}
