/*
 * Resolves a collection's partition ids to partitions and checks the result for duplicates by
 * value. Partition lookup records each missing id as an error in a caller-supplied status and
 * leaves it out of the returned list, so the list can be shorter than the id list. The duplicate
 * check turns every partition that value-equals some other entry into an error message, with
 * repeated messages removed.
 */
package com.selvovo.internal.services.collection;

import static com.google.common.base.Preconditions.checkNotNull;

import com.selvovo.artifacts.validation.ValidationStatus;
import com.selvovo.hub.collection.CollectionPartition;
import com.selvovo.hub.collection.CollectionPartitionService;
import com.selvovo.hub.collection.RepositoryCollection;
import com.selvovo.hub.exceptions.NotFoundException;

import java.text.MessageFormat;
import java.util.List;
import java.util.Objects;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import javax.inject.Inject;
import javax.inject.Provider;

import org.eclipse.jdt.annotation.Nullable;
import org.springframework.stereotype.Component;

@Component
class RepositoryCollectionValidator {

    private final Provider<CollectionPartitionService> collectionPartitionService;

    @Inject
    RepositoryCollectionValidator(Provider<CollectionPartitionService> collectionPartitionService) {
        this.collectionPartitionService = checkNotNull(collectionPartitionService);
    }

    /**
     * Example: for partitions A, B, C where A value-equals C, both A and C pass the filter; if
     * their log identities match, distinct leaves one message, otherwise two. An empty or
     * duplicate-free list yields a status with no errors.
     */
    public ValidationStatus validateUniqueCollectionPartitions(List<CollectionPartition> partitions) {
        return partitions.stream()
                .filter(duplicatesValuesWithAnyOf(partitions))
                .map(duplicate -> 
                    MessageFormat.format("Collection cannot contain multiple equal projects. Found " 
                            + "duplicated project: {0}.", duplicate.getLogIdentity())
                )
                .distinct()
                .collect(ValidationStatus::new, 
                        (status, message) -> status.addError(message),
                ValidationStatus::merge);
    }

    private Predicate<CollectionPartition> duplicatesValuesWithAnyOf(List<CollectionPartition> partitions) {
        // The reference comparison skips the partition itself, so the same instance listed twice
        // is not reported; each check scans the whole list, making the test quadratic in the
        // number of partitions.
        return partition ->
                partitions.stream().filter(p -> p != partition).anyMatch(partition::valueEquals);
    }

    public List<CollectionPartition> retrieveCollectionPartitionsValidated(ValidationStatus status,
                                                                         RepositoryCollection collection) {
        return collection.getCollectionPartitionIds().stream()
                .map(id -> toPartition(status, id))
                .filter(Objects::nonNull)
                .collect(Collectors.toList());
    }

    @Nullable
    private CollectionPartition toPartition(ValidationStatus status, String partitionId) {
        try {
            // The partition service is resolved through the provider on each lookup.
            return collectionPartitionService.get().retrieve(partitionId);
        } catch (NotFoundException e) {
            status.addError(MessageFormat.format("Collection project not found: {0}.", partitionId), e);
            return null;
        }
    }
}
