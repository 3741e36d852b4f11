/*
 * Keeps integrations consistent when a collection partition is deleted, by removing that
 * partition's id from the partition-based artifact filters of the integrations' collection pairs.
 * entityDeleted drives the cascade: it lists all integrations through the configuration
 * persistence service and skips those whose pairs never mention the partition id. It rebuilds the
 * pairs of the rest and writes each rebuilt integration back by id. getDeleteElementConsequences
 * applies the same reference test beforehand to report which integrations will be updated.
 * Creation and update events trigger no action.
 */
package com.selvovo.internal.services.integration;

import com.google.common.base.Preconditions;
import com.selvovo.hub.collection.CollectionPartition;
import com.selvovo.hub.configuration.ConfigurationManagementService;
import com.selvovo.hub.configuration.ConfigurationPersistenceService;
import com.selvovo.hub.configuration.LabelProvider;
import com.selvovo.hub.configuration.change.ConfigurationChangeConsequence;
import com.selvovo.hub.configuration.change.EntityAction;
import com.selvovo.hub.configuration.constraints.ConfigurationIntegrityConstraint;
import com.selvovo.hub.integration.CollectionPair;
import com.selvovo.hub.integration.Integration;
import com.selvovo.hub.integration.filter.ArtifactFilter;
import com.selvovo.hub.integration.filter.CollectionPartitionArtifactFilter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

/**
 * A configuration integrity constraint for collection partition artifact filters.
 */
@Component
class CollectionPartitionArtifactFilterIntegrityConstraint implements ConfigurationIntegrityConstraint {

    private final LabelProvider labelProvider;

    @Inject
    CollectionPartitionArtifactFilterIntegrityConstraint(LabelProvider labelProvider) {
        // A null label provider is rejected when the component is built, not later while reporting
        // consequences.
        this.labelProvider = Preconditions.checkNotNull(labelProvider);
    }

    @Override
    public void entityCreated(ConfigurationManagementService configurationManagementService, Object element) {

    }

    @Override
    public void entityUpdated(ConfigurationManagementService configurationManagementService, Object element,
            Object originalElement) {

    }

    /**
     * Only collection partition deletions start the cascade. Deleting any other element type is
     * ignored.
     */
    @Override
    public void entityDeleted(ConfigurationManagementService configurationManagementService, Object element) {
        if (element instanceof CollectionPartition) {
            cascadePartitionDeletionToPartitionFilters(configurationManagementService, (CollectionPartition) element);
        }
    }

    private void cascadePartitionDeletionToPartitionFilters(
            ConfigurationManagementService configurationManagementService, CollectionPartition collectionPartition) {
        // Integrations that do not reference the partition are left untouched, so only affected
        // integrations are rewritten and persisted.
        for (Integration integration : persistenceService(configurationManagementService).list()) {
            if (referencesCollectionPartition(integration, collectionPartition)) {
                removePartitionFromPartitionArtifactFilters(configurationManagementService, integration,
                        collectionPartition);
            }
        }
    }

    private void removePartitionFromPartitionArtifactFilters(
            ConfigurationManagementService configurationManagementService, Integration integration,
            CollectionPartition collectionPartition) {
        // Every pair of the integration is mapped, including pairs that never mention the
        // partition. The integration is then rebuilt from a copy with the new pair list and
        // persisted.
        List<CollectionPair> pairs = integration.getCollectionPairs().stream()
                .map(pair -> removeArtifactFiltersForPartition(collectionPartition.getId(), pair))
                .collect(Collectors.toList());
        update(configurationManagementService, integration.copy().collectionPairs(pairs).create());
    }

    /**
     * Removes the partition id from each partition filter of the pair and drops a filter entirely
     * once it has no ids left. Each filter's predicates and the artifact filter's own predicates
     * and strategy are kept. For example, with filters over [p1, p2] and [p1], deleting p1 leaves
     * one filter over [p2].
     */
    private CollectionPair removeArtifactFiltersForPartition(String partitionId, CollectionPair pair) {
        // A pair without an artifact filter is returned as is. Any other pair is rebuilt, even
        // when none of its filters mention the partition.
        if (!pair.getArtifactFilter().isPresent()) {
            return pair;
        }
        ArtifactFilter artifactFilter = pair.getArtifactFilter().get();
        List<CollectionPartitionArtifactFilter> partitionFilters = artifactFilter
                .getCollectionPartitionArtifactFilters();
        List<CollectionPartitionArtifactFilter> newPartitionFilters = new ArrayList<>();
        for (CollectionPartitionArtifactFilter filter : partitionFilters) {
            List<String> newPartitionIds = filter.getCollectionPartitionIds().stream()
                    .filter(id -> !id.equals(partitionId)).collect(Collectors.toList());
            if (!newPartitionIds.isEmpty()) {
                newPartitionFilters.add(new CollectionPartitionArtifactFilter(newPartitionIds, filter.getPredicates()));
            }
        }
        return pair
                .copy()
                .artifactFilter(
                        Optional.of(new ArtifactFilter(artifactFilter.getPredicates(), newPartitionFilters,
                                artifactFilter.getFilterStrategy()))).create();
    }

    private boolean referencesCollectionPartition(Integration integration, CollectionPartition collectionPartition) {
        // Gathers the partition ids of every partition filter across all pairs that have an
        // artifact filter. anyMatch stops at the first id equal to the deleted partition's id.
        Stream<String> collectionPartitionIdsInIntegration = integration.getCollectionPairs().stream()
                .filter(p -> p.getArtifactFilter().isPresent()).map(p -> p.getArtifactFilter().get())
                .flatMap(r -> r.getCollectionPartitionArtifactFilters().stream())
                .flatMap(r -> r.getCollectionPartitionIds().stream());
        return collectionPartitionIdsInIntegration.anyMatch(id -> id.equals(collectionPartition.getId()));
    }

    private void update(ConfigurationManagementService configurationManagementService, Integration integration) {
        // The stored integration to replace is located by matching on the integration's id.
        persistenceService(configurationManagementService).update(new IntegrationIdPredicate(integration.getId()),
                integration);
    }

    private ConfigurationPersistenceService<Integration> persistenceService(
            ConfigurationManagementService configurationManagementService) {
        return configurationManagementService.getConfigurationPersistenceService(Integration.class);
    }

    @Override
    public List<ConfigurationChangeConsequence> getUpdateElementConsequences(
            ConfigurationManagementService configurationManagementService, Object updatedElement) {
        // TODO: warn filters may be moved if collection's relationships change?
        return Collections.emptyList();
    }

    /**
     * Returns one UPDATE consequence per referencing integration, each carrying the same message
     * and that integration's label. The list is empty for elements that are not collection
     * partitions, or when no integration references the partition.
     */
    @Override
    public List<ConfigurationChangeConsequence> getDeleteElementConsequences(
            ConfigurationManagementService configurationManagementService, Object element) {
        List<ConfigurationChangeConsequence> consequences = new ArrayList<>();
        if (element instanceof CollectionPartition) {
            CollectionPartition collectionPartition = (CollectionPartition) element;
            List<Integration> integrations = persistenceService(configurationManagementService).list();
            for (Integration integration : integrations) {
                if (referencesCollectionPartition(integration, collectionPartition)) {
                    String message = "Project-based filters for deleted projects will be removed from the integration.";
                    consequences.add(ConfigurationChangeConsequence.createWithMessage(integration, "Integration",
                            labelProvider.getLabel(integration), EntityAction.UPDATE, message));
                }
            }
        }
        return consequences;
    }

}
