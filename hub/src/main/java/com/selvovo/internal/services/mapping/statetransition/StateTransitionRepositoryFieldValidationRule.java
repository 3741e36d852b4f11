/*
 * Validation rule that reports collection fields which are required to create artifacts but are
 * not reliably fed by a mapping, checked only for collections that have state-transition
 * configurations. collectErrors asks the field-mapping computer for the mapped-field groups
 * required for creation on the collection's exemplar partition. It keeps the groups judged
 * incomplete and emits one error for each collection field in such a group. Each error names the
 * first configuration that covers the group's model fields and carries the model mappings as cause
 * context. The base class then adds the participant context.
 */
package com.selvovo.internal.services.mapping.statetransition;

import com.selvovo.artifacts.schema.Field;
import com.selvovo.hub.artifactmodel.ArtifactModel;
import com.selvovo.hub.artifactmodel.ArtifactModelService;
import com.selvovo.hub.collection.CollectionPartition;
import com.selvovo.hub.collection.CollectionPartitionService;
import com.selvovo.hub.collection.RepositoryCollection;
import com.selvovo.hub.collection.artifacts.RepositoryCollectionArtifactService;
import com.selvovo.hub.collection.artifacts.schema.CollectionPartitionSchemaService;
import com.selvovo.hub.collection.artifacts.schema.JoinedSchema;
import com.selvovo.hub.collection.mapping.RepositoryCollectionStateTransitionConfigurationsProvider;
import com.selvovo.hub.context.HubContextService;
import com.selvovo.hub.error.ApplicationError;
import com.selvovo.hub.exceptions.NotFoundException;
import com.selvovo.hub.mapping.ArtifactAndModelMappingService;
import com.selvovo.hub.mapping.ConstantValueMapping;
import com.selvovo.hub.mapping.FieldMapping;
import com.selvovo.hub.mapping.Mapping;
import com.selvovo.hub.mapping.statetransition.StateTransitionConfiguration;
import com.selvovo.services.mapping.IncompleteOptionMappingFinder;
import com.selvovo.services.mapping.MappedFields;
import com.selvovo.services.mapping.statetransition.StateTransitionFieldMappingComputer;

import java.util.List;
import java.util.Optional;
import java.util.stream.Stream;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

@Component
public class StateTransitionRepositoryFieldValidationRule extends StateTransitionValidationRule {

    /**
     * Finds the exemplar partition, both for computing required fields and for building the schema
     * used in the option-coverage check.
     */
    private final CollectionPartitionService partitionService;
    private final CollectionPartitionSchemaService partitionSchemaService;
    /**
     * Decides whether a to-model field mapping covers every repository option value.
     */
    private final IncompleteOptionMappingFinder incompleteOptionMappingFinder;
    private final StateTransitionFieldMappingComputer mappingComputer;
    private final RepositoryCollectionArtifactService repositoryCollectionArtifactService;

    /**
     * The completeMappingService parameter is stored as incompleteOptionMappingFinder.
     */
    @Inject
    StateTransitionRepositoryFieldValidationRule(ArtifactModelService artifactModelService,
            RepositoryCollectionStateTransitionConfigurationsProvider transitionModelProvider,
            HubContextService contextService, ArtifactAndModelMappingService mappingModelService,
            CollectionPartitionService partitionService, CollectionPartitionSchemaService partitionSchemaService,
            IncompleteOptionMappingFinder completeMappingService, StateTransitionFieldMappingComputer mappingComputer,
            RepositoryCollectionArtifactService repositoryCollectionArtifactService) {
        // The four shared services go to the base class, which uses them for model lookup,
        // configuration retrieval and error contexts.
        super(artifactModelService, transitionModelProvider, contextService, mappingModelService);
        this.partitionService = partitionService;
        this.partitionSchemaService = partitionSchemaService;
        this.incompleteOptionMappingFinder = completeMappingService;
        this.mappingComputer = mappingComputer;
        this.repositoryCollectionArtifactService = repositoryCollectionArtifactService;
    }

    @Override
    protected Stream<ApplicationError> collectErrors(RepositoryCollection repositoryCollection,
            ArtifactModel artifactModel) {
        return computeIncompleteRequiredCreationFieldMappings(repositoryCollection, artifactModel);
    }

    private Stream<ApplicationError> computeIncompleteRequiredCreationFieldMappings(
            RepositoryCollection repositoryCollection, ArtifactModel artifactModel) {
        // A collection without state-transition configurations needs no creation-field check.
        // count consumes a stream, but retrieveStateTransitionConfigurations builds a new one on
        // each call, so the later search still works.
        if (retrieveStateTransitionConfigurations(repositoryCollection).count() == 0) {
            return Stream.empty();
        }
        CollectionPartition partition;
        try {
            partition = partitionService.getExemplarCollectionPartition(repositoryCollection);
        } catch (NotFoundException e) {
            // cannot validate this case if there's no partition
            return Stream.empty();
        }
        // Each mapped-field group contributes zero or more errors, and flatMap joins them into one
        // stream.
        return mappingComputer.getMappedFieldsRequiredToCreateArtifact(partition).stream().flatMap(
                mappedFields -> createIncompleteMappingErrors(repositoryCollection, artifactModel, mappedFields));
    }

    private Stream<ApplicationError> createIncompleteMappingErrors(RepositoryCollection repositoryCollection,
            ArtifactModel artifactModel, MappedFields mappedFields) {
        // The incompleteness test depends only on the group, not on the individual collection
        // field. So a group yields an error for every one of its collection fields or for none of
        // them.
        return mappedFields.getCollectionFields().stream()
                .filter(collectionField -> fieldMappingIsIncomplete(mappedFields, artifactModel, repositoryCollection))
                .map(collectionField -> createError(repositoryCollection, collectionField, mappedFields));
    }

    /**
     * Decision order: any constant mapping into the collection makes the group complete.
     * Otherwise, if there are mappings into the collection, the group is incomplete unless option
     * coverage is proven. With no mappings into the collection at all, the group is incomplete.
     */
    private boolean fieldMappingIsIncomplete(MappedFields mappedFields, ArtifactModel artifactModel,
            RepositoryCollection collection) {
        if (containsConstantMapping(mappedFields.getMappingsToCollection())) {
            return false;
        }
        if (!mappedFields.getMappingsToCollection().isEmpty()) {
            return isIncompleteOptionsMapping(mappedFields, artifactModel, collection);
        }
        return true;
    }

    /**
     * Only FieldMapping instances among the to-model mappings are tested. The exemplar partition's
     * artifact schema is joined with an empty second schema. Because noneMatch is true on an empty
     * stream, a group whose to-model mappings hold no FieldMapping counts as incomplete.
     */
    private boolean isIncompleteOptionsMapping(MappedFields mappedFields, ArtifactModel artifactModel,
            RepositoryCollection collection) {
        List<Mapping> toModelMappings = mappedFields.getMappingsToModel();
        JoinedSchema exemplarArtifactSchema = new JoinedSchema(
                partitionSchemaService.getArtifactSchema(partitionService.getExemplarCollectionPartition(collection)),
                Optional.empty());
        return toModelMappings.stream()
                .filter(FieldMapping.class::isInstance)
                // there must be at least one mapping with all of the repository
                // options covered
                .noneMatch(mapping -> incompleteOptionMappingFinder.areAllRepositoryOptionsMapped((FieldMapping) mapping,
                        collection, exemplarArtifactSchema, artifactModel.getArtifactSchemaModel(),
                        artifactModel.createWorkingCopy(), repositoryCollectionArtifactService::listArtifactOptions));
    }

    /**
     * A constant flowing into the collection supplies a value whatever the repository holds, so
     * one such mapping is enough.
     */
    private boolean containsConstantMapping(List<Mapping> mappings) {
        return mappings.stream().anyMatch(ConstantValueMapping.class::isInstance);
    }

    // we should always find a configuration here
    private StateTransitionConfiguration findConfigurationForField(MappedFields mappedFields,
            RepositoryCollection repositoryCollection) {
        // Takes the first configuration, in provider order, that has a configuration for any of
        // the group's model fields. Optional.get throws NoSuchElementException if none matches.
        return retrieveStateTransitionConfigurations(repositoryCollection).filter(
                transitionModel -> mappedFields.getModelFields().stream().anyMatch(transitionModel::hasConfigurationFor))
                .findFirst().get();
    }

    /**
     * The cause context lists every model mapping that reads from or writes to the collection, so
     * the error points at the mappings to adjust.
     */
    private ApplicationError createError(RepositoryCollection repositoryCollection, Field<?> collectionField,
            MappedFields mappedFields) {
        StateTransitionConfiguration configuration = findConfigurationForField(mappedFields, repositoryCollection);
        return StateTransitionValidationRuleErrors
                .collectionIsMissingMappingForRequiredCreationField(repositoryCollection, mappedFields, collectionField,
                        configuration)
                .causeContext(contextWithModelMappings(repositoryCollection)).create();
    }

}
