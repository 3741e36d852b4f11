/*
 * Configuration integrity constraint that rejects the creation or update of a repository
 * collection when any of its partition ids already belongs to a different repository collection.
 * Only creates and updates of RepositoryCollection instances are checked, against every stored
 * collection of that type. Deletes need no check and produce no consequences, so both consequence
 * methods return empty lists.
 */
package com.selvovo.internal.services.collection;

import com.selvovo.artifacts.validation.ValidationStatus;
import com.selvovo.hub.TypedStream;
import com.selvovo.hub.collection.Collection;
import com.selvovo.hub.collection.RepositoryCollection;
import com.selvovo.hub.configuration.ConfigurationManagementService;
import com.selvovo.hub.configuration.change.ConfigurationChangeConsequence;
import com.selvovo.hub.configuration.constraints.ConfigurationIntegrityConstraint;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.springframework.stereotype.Component;

@Component
class CollectionPartitionInOnlyOneCollectionConstraint implements ConfigurationIntegrityConstraint {

    /**
     * Elements that are not repository collections, including subclasses of other types, pass
     * through unchecked.
     */
    public void entityCreated(ConfigurationManagementService configurationManagementService, Object element) {
        if (RepositoryCollection.class.isAssignableFrom(element.getClass())) {
            verifyNoDuplicatePartitions(configurationManagementService,
                    RepositoryCollection.class.cast(element));
        }
    }

    /**
     * Checks only the new state of the element; the original element is not consulted.
     */
    public void entityUpdated(ConfigurationManagementService configurationManagementService, Object element,
            Object originalElement) {
        if (RepositoryCollection.class.isAssignableFrom(element.getClass())) {
            verifyNoDuplicatePartitions(configurationManagementService,
                    RepositoryCollection.class.cast(element));
        }
    }

    public void entityDeleted(ConfigurationManagementService configurationManagementService, Object element) {
        // Nothing to do here.
    }

    /**
     * Deleting any element causes no further configuration changes from this constraint.
     */
    public List<ConfigurationChangeConsequence> getDeleteElementConsequences(
            ConfigurationManagementService configurationManagementService, Object element) {
        return Collections.emptyList();
    }

    public List<ConfigurationChangeConsequence> getUpdateElementConsequences(
            ConfigurationManagementService configurationManagementService,
            Object updatedElement) {
        return Collections.emptyList();
    }

    private void verifyNoDuplicatePartitions(ConfigurationManagementService configurationManagementService,
            RepositoryCollection collection) {
        // Copied into a set so that each stored partition id is checked in constant time, and
        // repeated ids within the collection collapse into one.
        Set<String> partitionIds = new HashSet<>(collection.getCollectionPartitionIds());
        List<Collection> existingCollections = configurationManagementService
                .getConfigurationPersistenceService(Collection.class)
                .list();
        // All stored collections are listed, and only the RepositoryCollection ones are compared.
        TypedStream.from(existingCollections).filter(RepositoryCollection.class).forEach(existingCollection -> {
            // The stored copy of the collection being checked is skipped by id, so an update that
            // keeps its own partitions does not conflict with itself.
            if (!existingCollection.getId().equals(collection.getId())) {
                for (String existingPartitionId : existingCollection.getCollectionPartitionIds()) {
                    if (partitionIds.contains(existingPartitionId)) {
                        // The first conflict found aborts the whole change. For example, saving
                        // collection C2 with partitions p1 and p3 while stored C1 holds p1 throws,
                        // naming p1, C1 and C2.
                        throw ValidationStatus
                                .builder()
                                .add("CollectionPartition {0} is already in use in Collection {1}; cannot be added to {2}",
                                        existingPartitionId, existingCollection.getId(), collection.getId())
                                .toException();
                    }
                }
            }
        });
    }
}
