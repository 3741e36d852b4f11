/*
 * Counts artifact changes in memory and writes them to storage in batches. Counts are grouped by
 * UTC day of archival and by the integration, target repository and artifact model. add takes one
 * archived activity and bumps one counter per change. flush empties the buffer and stores one
 * one-day bucket record per group. Both run under the same lock, so a flush never sees half of an
 * activity. Changes added after a flush go into new Counters, and flush stores no more for groups
 * it has already written.
 */
package com.selvovo.internal.hub.activity.metrics;

import com.google.common.base.Preconditions;
import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.ListMultimap;
import com.google.common.collect.Multimap;
import com.selvovo.hub.activity.Activity;
import com.selvovo.hub.activity.metrics.ActivityMetricsStorageService;
import com.selvovo.hub.activity.metrics.ActivityTimeBucketCounter;

import java.time.Duration;
import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicLong;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

@Component
class ActivityMetricsAccumulator
{
    /**
     * One group's running totals, keyed by the three IDs and stored under a day start in the
     * buffer. It is only read or changed while the lock is held.
     */
    static class Counters
    {
        final String integrationId;
        final String targetRepositoryId;
        final String artifactModelId;
        final AtomicLong created = new AtomicLong();
        final AtomicLong updated = new AtomicLong();

        Counters(String integrationId, String targetRepositoryId, String modelId)
        {
            this.integrationId = Preconditions.checkNotNull(integrationId);
            this.targetRepositoryId = Preconditions.checkNotNull(targetRepositoryId);
            this.artifactModelId = Preconditions.checkNotNull(modelId);
        }
    }

    /**
     * Guards the buffer and its counters; add and flush both take it.
     */
    private final Object lock = new Object();
    private final ActivityMetricsStorageService storageService;
    /**
     * Each day start maps to a list of Counters. Lookups scan that list, so a day with many groups
     * costs a linear search per change.
     */
    private final Multimap<Instant, Counters> countersByInstant = ArrayListMultimap.create();
    private final ActivityInspectionService activityInspectionService;

    @Inject
    ActivityMetricsAccumulator(ActivityMetricsStorageService storageService,
            ActivityInspectionService activityInspectionService)
    {
        this.storageService = Preconditions.checkNotNull(storageService);
        this.activityInspectionService = Preconditions.checkNotNull(activityInspectionService);
    }

    public void add(Activity activity)
    {
        Preconditions.checkNotNull(activity);

        // An activity without changes returns here before its archival time or model is looked up.
        if (activity.getArtifactChanges().isEmpty())
        {
            return;
        }

        // Requires the activity to be archived. An empty archival Optional throws
        // NoSuchElementException here, before the lock is taken.
        Instant startOfDay = startOfDay(activity);
        synchronized (lock)
        {
            activity.getArtifactChanges().forEach((change) -> {
                // Integration and model IDs are the same for every change of one activity; only
                // the target repository varies per change. These service lookups run while the
                // lock is held.
                Counters counters = getCounters(activityInspectionService.getIntegrationId(activity),
                        activityInspectionService.getTargetRepositoryId(change),
                        activityInspectionService.getArtifactModelId(activity), startOfDay);
                // CREATE counts as created, while ASSOCIATE and UPDATE both count as updated. Any
                // other type throws, and counts already added for earlier changes of the same
                // activity stay in the buffer.
                switch (change.getType())
                {
                case CREATE:
                    counters.created.incrementAndGet();
                    break;
                case ASSOCIATE:
                case UPDATE:
                    counters.updated.incrementAndGet();
                    break;
                default:
                    throw new IllegalArgumentException();
                }
            });
        }
    }

    public void flush()
    {
        synchronized (lock)
        {
            // The buffer is copied and cleared before writing, all under the lock. If storage
            // throws partway, the entries not yet written are not put back.
            ListMultimap<Instant, Counters> copy = ArrayListMultimap.create(countersByInstant);
            countersByInstant.clear();
            write(copy);
        }
    }

    private void write(ListMultimap<Instant, Counters> copy)
    {
        copy.entries().forEach((entry) -> {
            write(entry.getKey(), entry.getValue());
        });
    }

    /**
     * Stores one bucket from timeStart to one day later. For example, archival at 15:42:07Z
     * truncates to 00:00Z, and the bucket ends at 00:00Z the next day.
     */
    void write(Instant timeStart, Counters counters)
    {
        ActivityTimeBucketCounter counter = ActivityTimeBucketCounter.create(counters.integrationId,
                counters.targetRepositoryId, counters.artifactModelId, timeStart, endTime(timeStart),
                counters.created.get(), counters.updated.get());
        storageService.store(counter);
    }

    /**
     * Finds the Counters for the day matching all three IDs, or creates and registers an empty
     * one. The caller must hold the lock.
     */
    private Counters getCounters(String integrationId, String targetRepositoryId, String artifactModelId,
            Instant startTime)
    {
        Optional<Counters> existingCounters = countersByInstant.get(startTime).stream()
                .filter((c) -> c.integrationId.equals(integrationId))
                .filter((c) -> c.targetRepositoryId.equals(targetRepositoryId))
                .filter((c) -> c.artifactModelId.equals(artifactModelId)).findFirst();
        if (!existingCounters.isPresent())
        {
            Counters counters = new Counters(integrationId, targetRepositoryId, artifactModelId);
            countersByInstant.put(startTime, counters);
            return counters;
        }
        return existingCounters.get();
    }

    private Instant startOfDay(Activity activity)
    {
        return startOfDay(activity.getArchival().get());
    }

    private Instant startOfDay(Instant time)
    {
        // Truncating an Instant to days cuts to midnight UTC, whatever the system time zone.
        return time.truncatedTo(ChronoUnit.DAYS);
    }

    private Instant endTime(Instant timeStart)
    {
        return timeStart.plus(Duration.ofDays(1));
    }
}
