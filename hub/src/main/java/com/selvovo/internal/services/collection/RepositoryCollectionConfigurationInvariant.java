/*
 * Validates a repository collection configuration by adding every problem found to one
 * ValidationStatus, without stopping at the first failure. It checks that each mapping direction
 * has at most one mapping and no two mappings for the same model. It also checks that the
 * collection's partitions can be retrieved, share the collection's repository handle and are
 * unique, and that any search definition is of the allowed kind. The status is returned whether it
 * holds errors or not.
 */
package com.selvovo.internal.services.collection;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.selvovo.artifacts.ArtifactRepositoryHandle;
import com.selvovo.artifacts.SearchDefinition;
import com.selvovo.artifacts.validation.ValidationStatus;
import com.selvovo.hub.collection.CollectionPartition;
import com.selvovo.hub.collection.RepositoryCollection;
import com.selvovo.hub.configuration.constraints.ConfigurationInvariant;
import com.selvovo.hub.mapping.ArtifactAndModelMapping;
import com.selvovo.hub.mapping.ArtifactAndModelMappingService;
import com.selvovo.services.collection.RepositorySearchDefinitionPredicates;

import java.text.MessageFormat;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;

import javax.inject.Inject;
import javax.inject.Provider;

import org.springframework.stereotype.Component;

/**
 * Ensures a repository collection is completely filled out and correct.
 */
@Component
class RepositoryCollectionConfigurationInvariant extends ConfigurationInvariant<RepositoryCollection> {

    /**
     * Resolved through get() at each use; it supplies both the list of known mappings and single
     * mapping lookups.
     */
    private final Provider<ArtifactAndModelMappingService> artifactEntityMappingModelService;

    private final RepositoryCollectionValidator repositoryCollectionValidator;

    @Inject
    RepositoryCollectionConfigurationInvariant(
            Provider<ArtifactAndModelMappingService> artifactEntityMappingModelService,
            RepositoryCollectionValidator repositoryCollectionValidator) {
        this.artifactEntityMappingModelService = Preconditions.checkNotNull(artifactEntityMappingModelService);
        this.repositoryCollectionValidator = Preconditions.checkNotNull(repositoryCollectionValidator);
    }

    @Override
    public ValidationStatus validate(RepositoryCollection configuration) {
        ValidationStatus status = new ValidationStatus();
        // The direction words "from" and "to" are only used inside the error messages.
        validateUniqueArtifactModelIdMappings(status, configuration.getMappingFromModelIds(), "from");
        validateUniqueArtifactModelIdMappings(status, configuration.getMappingToModelIds(), "to");
        // The validator may add its own errors to the status; the partitions it returns feed the
        // two checks that follow.
        List<CollectionPartition> partitions = repositoryCollectionValidator
                .retrieveCollectionPartitionsValidated(status, configuration);
        validateSameRepositoryForPartitions(status, configuration.getRepositoryHandle(), partitions);
        validateUniqueCollectionPartitions(status, partitions);
        validateSimpleSearchDefinition(status, configuration);

        return status;
    }

    private void validateUniqueCollectionPartitions(ValidationStatus validation, List<CollectionPartition> partitions) {
        validation.merge(repositoryCollectionValidator.validateUniqueCollectionPartitions(partitions));
    }

    /**
     * Adds one error per partition whose repository handle is not equal to the collection's
     * handle.
     */
    private void validateSameRepositoryForPartitions(ValidationStatus validation,
            ArtifactRepositoryHandle repositoryHandle, List<CollectionPartition> collectionPartitions) {
        for (CollectionPartition partition : collectionPartitions) {
            if (!partition.getRepositoryHandle().equals(repositoryHandle)) {
                validation
                        .addError(
                                MessageFormat.format(
                                        "Collection project {0} must have same connection as the collection. Found connection {1}; expected {2}.",
                                        partition.getLogIdentity(), partition.getRepositoryHandle(), repositoryHandle));
            }
        }
    }

    /**
     * A collection without a search definition adds no errors; both predicates are tested
     * separately, so one definition can add two errors.
     */
    private void validateSimpleSearchDefinition(ValidationStatus validation, RepositoryCollection collection) {
        Optional<SearchDefinition> searchDefinition = collection.getSearchDefinition();
        searchDefinition.ifPresent(definition -> {
            if (!RepositorySearchDefinitionPredicates.hasOnlyValueWithLabelOrStringFields().test(definition)) {
                validation.addError(
                        "Collection can only use a repository query with Single Select and String fields.");
            }
            if (!RepositorySearchDefinitionPredicates.isNonStandard().test(definition)) {
                validation.addError("Collection can only use a non standard repository query.");
            }
        });
    }

    /**
     * Example: mappings m1 and m2 that both point at model X add a "single mapping" error for
     * having two entries and a duplicate-model error for X. Ids that are not among the known
     * mappings are passed over here without an error.
     */
    private void validateUniqueArtifactModelIdMappings(ValidationStatus validation, List<String> mappingIds,
            String direction) {

        if (mappingIds.size() > 1) {
            validation.addError(MessageFormat.format(
                    "Collection may only contain a single mapping {0} a model. Found mappings {0} multiple models: {1}.",
                    direction, mappingIds));
        }
        // Fetched once per call, so the lookup of each id is a linear contains on this list.
        List<String> availableMappingIds = getAvailableMappingIds();
        Set<String> mappedModels = new HashSet<>();
        for (String mappingId : mappingIds) {
            if (availableMappingIds.contains(mappingId)) {
                String artifactModelId = artifactEntityMappingModelService.get().retrieve(mappingId)
                        .getArtifactModelId();
                // Set.add returns false for a model id already seen, which marks the second
                // mapping to that model.
                if (!mappedModels.add(artifactModelId)) {
                    validation.addError(MessageFormat.format(
                            "Collection cannot contain multiple mappings {0} the same model.  Found duplicate mapping {0} model {1}",
                            direction, artifactModelId));
                }
            }
        }
    }

    /**
     * Lists the ids of all known artifact-and-model mappings as an immutable list.
     */
    private ImmutableList<String> getAvailableMappingIds() {
        return artifactEntityMappingModelService.get().list().stream().map(ArtifactAndModelMapping::getId)
                .collect(ImmutableList.toImmutableList());
    }
}
