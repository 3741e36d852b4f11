/*
 * Collects the options of one field across several collection partitions and merges them into one
 * Options value. The collection's flag picks either all partitions or only the exemplar ones. Each
 * partition's options come from a function the caller supplies, and a partition whose schema is
 * unavailable adds nothing. When there is more than one partition they are queried on a dedicated
 * fork-join pool, sized from the processor count and the repository's concurrency setting. The
 * results are then deduplicated and reduced to one option per label.
 */
package com.selvovo.hub.collection.artifacts.schema;

import com.google.common.base.Preconditions;
import com.selvovo.artifacts.ArtifactRepositoryHandle;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.Options;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.hub.collection.CollectionPartition;
import com.selvovo.hub.collection.RepositoryCollection;
import com.selvovo.hub.executor.CheckedExecutor;
import com.selvovo.hub.repository.RepositorySettingsService;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ForkJoinPool;
import java.util.function.BiFunction;
import java.util.function.Function;
import java.util.stream.Collector;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.inject.Inject;

import lombok.NonNull;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

/**
 * Helper for processing shared logic with listing options for collection partitions
 */
@Component
public class CollectionPartitionListOptionsProcessor {

    private final Logger logger = LoggerFactory.getLogger(CollectionPartitionListOptionsProcessor.class);
    private final RepositorySettingsService settingsService;

    @Inject
    public CollectionPartitionListOptionsProcessor(RepositorySettingsService settingsService) {
        this.settingsService = settingsService;
    }

    /**
     * Returns the collection of options for the given field and collection
     * 
     * @param collection to pull field from
     * @param field in collection
     * @param listOptionsFunction function to pull the options based on the partition and field
     * @param getExemplarPartitionsFunction function to pull exemplar partitions for the collection
     * @param getAllPartitionsFunction function to pull all partitions for the collection
     * @return the options, with one option per distinct label
     */
    public Options listOptions(@NonNull RepositoryCollection collection, @NonNull Field<?> field,
            @NonNull BiFunction<CollectionPartition, Field<?>, Options> listOptionsFunction,
            @NonNull Function<RepositoryCollection, List<CollectionPartition>> getExemplarPartitionsFunction,
            @NonNull Function<RepositoryCollection, List<CollectionPartition>> getAllPartitionsFunction) {
        // Fails with IllegalArgumentException before any partition is touched if the field has no
        // options.
        Preconditions.checkArgument(field.hasOptions(), "Field %s must have options", field.logIdentity());
        return listOptions(getCollectionPartitions(collection, getExemplarPartitionsFunction, getAllPartitionsFunction),
                partition -> listOptionsFunction.apply(partition, field), collection.getRepositoryHandle());
    }

    private List<CollectionPartition> getCollectionPartitions(RepositoryCollection collection,
            Function<RepositoryCollection, List<CollectionPartition>> getExemplarPartitionsFunction,
            Function<RepositoryCollection, List<CollectionPartition>> getAllPartitionsFunction) {
        if (collection.isUseAllPartitionsForOptions()) {
            return getAllPartitionsFunction.apply(collection);
        }
        return getExemplarPartitionsFunction.apply(collection);
    }

    private Options listOptions(List<CollectionPartition> collectionPartitions,
            Function<CollectionPartition, Options> listOptionsFunction, ArtifactRepositoryHandle repositoryHandle) {
        // A single partition, or none, is read on the calling thread. An empty list yields Options
        // created from an empty list.
        if (collectionPartitions.size() > 1) {
            return listOptionsInParallel(collectionPartitions, listOptionsFunction, repositoryHandle);
        }
        return listOptions(collectionPartitions.stream(), listOptionsFunction,
                Collectors.groupingBy(ValueWithLabel::getLabel));
    }

    private Options listOptionsInParallel(List<CollectionPartition> partitions,
            Function<CollectionPartition, Options> listOptionsFunction, ArtifactRepositoryHandle repositoryHandle) {
        // A new pool for each call holds the parallel stream to this thread count, because a
        // parallel stream started inside a ForkJoinPool task runs in that pool. The finally block
        // shuts the pool down whether or not the work succeeds.
        ForkJoinPool forkJoinPool = new ForkJoinPool(threadCount(repositoryHandle));
        try {
            return forkJoinPool.submit(() -> listOptions(partitions.parallelStream(), listOptionsFunction,
                    Collectors.groupingByConcurrent(ValueWithLabel::getLabel))).get();
        } catch (ExecutionException e) {
            // The wrapper from get() is removed, so the exception thrown while listing a partition
            // reaches the caller through CheckedExecutor.propagate.
            throw CheckedExecutor.propagate(e.getCause());
        } catch (InterruptedException e) {
            throw CheckedExecutor.propagate(e);
        } finally {
            forkJoinPool.shutdown();
        }
    }

    private Options listOptions(Stream<CollectionPartition> collectionPartitions,
            Function<CollectionPartition, Options> listOptionsFunction,
            Collector<ValueWithLabel, ?, ? extends Map<String, List<ValueWithLabel>>> groupByFunction) {
        // Equal options are first removed with distinct, then grouped by label, and the first
        // option of each group is kept. So two different values that share the label "High" become
        // a single option. With the concurrent collector, the order inside a group, and therefore
        // which option survives, depends on stream timing. The order of the results follows the
        // map's iteration order.
        return collectionPartitions.flatMap(toStream(listOptionsFunction)).distinct().collect(groupByFunction)
                .values().stream().map(optionsWithDuplicateLabel -> optionsWithDuplicateLabel.get(0))
                .collect(Collectors.collectingAndThen(Collectors.toList(), Options::create));
    }

    private Function<CollectionPartition, Stream<ValueWithLabel>> toStream(
            Function<CollectionPartition, Options> listOptionsFunction) {
        return p -> {
            try {
                return listOptionsFunction.apply(p).stream();
            } catch (ArtifactSchemaUnavailableException e) {
                logger.trace("No options were available for partition. {}", e.getMessage());
            }
            return Stream.empty();
        };
    }

    private int threadCount(ArtifactRepositoryHandle repositoryHandle) {
        // Twice the available processors sets the cap, and a configured maximum concurrency can
        // only lower it. For example, 8 processors give 16; a setting of 4 gives 4, while a
        // setting of 32 still gives 16.
        int cpuLimit = (Runtime.getRuntime().availableProcessors() * 2);
        return Math.min(cpuLimit,
                settingsService.retrieveOrDefaults(repositoryHandle).getMaximumConcurrency().orElse(cpuLimit));
    }

}
