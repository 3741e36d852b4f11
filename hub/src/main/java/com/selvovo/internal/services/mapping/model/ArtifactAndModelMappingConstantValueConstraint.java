/*
 * When a collection partition is deleted, this constraint strips the constant values that
 * reference that partition from every stored mapping. deleteConstraintActions scans all mappings
 * and emits one UPDATE action for each mapping whose artifact, test step or worklog constant
 * mappings mention the partition's id. When that action runs, it rebuilds the mapping's three
 * constant-mapping lists without those values and saves the result through the mapping service.
 * Updates of any element produce no actions.
 */
package com.selvovo.internal.services.mapping.model;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.selvovo.hub.collection.CollectionPartition;
import com.selvovo.hub.configuration.ConfigurationManagementService;
import com.selvovo.hub.configuration.change.EntityAction;
import com.selvovo.hub.configuration.constraints.AbstractConfigurationIntegrityConstraint;
import com.selvovo.hub.configuration.constraints.ConstraintAction;
import com.selvovo.hub.mapping.ArtifactAndModelMapping;
import com.selvovo.hub.mapping.ArtifactAndModelMappingService;
import com.selvovo.hub.mapping.ConstantValue;
import com.selvovo.hub.mapping.ConstantValueMapping;
import com.selvovo.hub.mapping.EntityMappings;

import java.util.List;
import java.util.Optional;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import javax.inject.Inject;
import javax.inject.Provider;

import org.springframework.stereotype.Component;

@Component
class ArtifactAndModelMappingConstantValueConstraint extends AbstractConfigurationIntegrityConstraint {

    private final Provider<ArtifactAndModelMappingService> mappingService;

    @Inject
    ArtifactAndModelMappingConstantValueConstraint(Provider<ArtifactAndModelMappingService> mappingService) {
        // The Provider is required at construction; the mapping service itself is fetched only
        // when an action runs.
        this.mappingService = Preconditions.checkNotNull(mappingService);
    }

    @Override
    public List<ConstraintAction> updateConstraintActions(ConfigurationManagementService configurationManagementService,
            Object element) {
        return ImmutableList.of();
    }

    @Override
    public List<ConstraintAction> deleteConstraintActions(ConfigurationManagementService configurationManagementService,
            Object element) {
        // Only partition deletions matter here; deleting any other element yields no actions.
        if (!(element instanceof CollectionPartition)) {
            return ImmutableList.of();
        }
        CollectionPartition partition = (CollectionPartition) element;
        List<ArtifactAndModelMapping> mappings = configurationManagementService
                .getConfigurationPersistenceService(ArtifactAndModelMapping.class).list();
        // Unaffected mappings yield an empty Optional and drop out through Optional::stream, so
        // the list holds at most one action per mapping.
        return mappings.stream().map(mapping -> removeConstantValueMappings(mapping, partition))
                .flatMap(Optional::stream).collect(Collectors.toList());
    }

    private Optional<ConstraintAction> removeConstantValueMappings(ArtifactAndModelMapping mapping,
            CollectionPartition partition) {
        if (hasAffectedConstantValueMapping(mapping.getArtifactMappings(), partition)
                || hasAffectedConstantValueMapping(mapping.getTestStepMappings(), partition)
                || hasAffectedConstantValueMapping(mapping.getWorklogMappings(), partition)) {
            // The update is deferred: the lambda ignores its argument and works on the captured
            // mapping and partition only when the action is executed.
            return Optional.of(ConstraintAction.create(mapping, EntityAction.UPDATE,
                    m -> updateMapping(mapping, partition)));
        }
        return Optional.empty();
    }

    private boolean hasAffectedConstantValueMapping(EntityMappings mappings, CollectionPartition partition) {
        return mappings.getConstantMappings().stream().anyMatch(constantMappingMatchesPartition(partition));
    }

    private void updateMapping(ArtifactAndModelMapping mapping, CollectionPartition partition) {
        // All three constant-mapping lists are rebuilt even if only one was affected; constant
        // mappings that did not mention the partition are recreated with the same values, target
        // and transformation.
        ArtifactAndModelMapping updatedMapping = mapping.copy()
                .artifactConstantMappings(updateMappings(mapping.getArtifactMappings(), partition))
                .testStepConstantMappings(updateMappings(mapping.getTestStepMappings(), partition))
                .worklogConstantMappings(updateMappings(mapping.getWorklogMappings(), partition)).create();
        mappingService.get().update(updatedMapping);
    }

    private List<ConstantValueMapping> updateMappings(EntityMappings mappings, CollectionPartition partition) {
        return mappings.getConstantMappings().stream().map(m -> removePartition(m, partition))
                .flatMap(Optional::stream).collect(Collectors.toList());
    }

    /**
     * With values [v1 in p1, v2 in p2, v3 with no partition] and p1 deleted, [v2, v3] are kept; if
     * every value referenced p1, the constant mapping is dropped entirely instead of being kept
     * with no values.
     */
    private Optional<ConstantValueMapping> removePartition(ConstantValueMapping mapping, CollectionPartition partition) {
        List<ConstantValue> values = mapping.getValues().stream()
                .filter(constantValueMatchesPartition(partition).negate()).collect(Collectors.toList());
        if (values.isEmpty()) {
            return Optional.empty();
        } else {
            return Optional.of(ConstantValueMapping.create(values, mapping.getTarget(), mapping.getValueTransformation()));
        }
    }

    private Predicate<ConstantValueMapping> constantMappingMatchesPartition(CollectionPartition partition) {
        return model -> model.getValues().stream().anyMatch(constantValueMatchesPartition(partition));
    }

    private Predicate<ConstantValue> constantValueMatchesPartition(CollectionPartition partition) {
        // A value without a partition id never matches, so it is always kept.
        return v -> v.getCollectionPartitionId().isPresent()
                && v.getCollectionPartitionId().get().equals(partition.getId());
    }
}
