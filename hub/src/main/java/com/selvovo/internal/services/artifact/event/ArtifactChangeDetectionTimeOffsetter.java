/*
 * Spreads change detection start times so that different partition sets do not all fire together,
 * while any given list of partitions always gets the same offset.
 */
package com.selvovo.internal.services.artifact.event;

import com.google.common.hash.HashCode;
import com.google.common.hash.Hashing;
import com.selvovo.hub.collection.CollectionPartition;

import java.time.Instant;
import java.util.List;
import java.util.stream.Collectors;

import org.springframework.stereotype.Component;

/**
 * Calculates a deterministic offset, derived from the partition ids, to spread change detection times within the
 * polling interval.
 */
@Component
public class ArtifactChangeDetectionTimeOffsetter {

    Instant computeTimeWithOffset(Instant timeWithoutOffset, List<CollectionPartition> collectionPartitions,
            long pollingInterval) {
        // The hash divided by Long.MAX_VALUE, taken as an absolute value, gives a fraction from 0
        // to 1. For example, a fraction of 0.25 with a 600000 ms interval gives an offset of
        // 150000 ms.
        double fraction = Math.abs((double) createHashCode(collectionPartitions).asLong() / (double) Long.MAX_VALUE);
        long offsetInMillis = (long) (fraction * pollingInterval);
        // The offset is subtracted, so the result is never later than the time passed in.
        return timeWithoutOffset.minusMillis(offsetInMillis);
    }

    private HashCode createHashCode(List<CollectionPartition> collectionPartitions) {
        // Ids are joined with no separator in list order, so the same ids given in a different
        // order hash differently.
        String partitionIds = collectionPartitions.stream().map(CollectionPartition::getId)
                .collect(Collectors.joining());
        return Hashing.murmur3_128().hashUnencodedChars(partitionIds);
    }

}
