/*
 * Wraps the transactional association store so that inserts failing with a recoverable database
 * error are kept in memory and retried later. Every public operation, and the processing-stop
 * event, first flushes both in-memory tables by replaying their entries against the delegate, then
 * forwards the call. The two tables, one for handle pairs and one for artifact pairs, are shared
 * state guarded by one lock. A flush snapshots and clears a table under the lock, then replays
 * outside it and re-adds entries whose retry fails recoverably. A failed create still throws to
 * its caller even when the pair has been cached.
 */
package com.selvovo.internal.hub.association.sql;

import com.google.common.base.Preconditions;
import com.google.common.base.Throwables;
import com.google.common.collect.HashBasedTable;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Table;
import com.selvovo.artifacts.Artifact;
import com.selvovo.artifacts.ArtifactHandle;
import com.selvovo.hub.association.ArtifactAssociation;
import com.selvovo.hub.association.ArtifactAssociationStorageService;
import com.selvovo.hub.exceptions.DuplicateEntityException;
import com.selvovo.hub.integration.Integration;
import com.selvovo.hub.lifecycle.ProcessingLifecycleListener;
import com.selvovo.hub.lifecycle.events.ProcessingLifecycleStopEvent;
import com.selvovo.hub.scope.RefreshOnApplicationRestart;

import java.sql.SQLException;
import java.text.MessageFormat;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;

import javax.inject.Inject;

import org.eclipse.jdt.annotation.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.Primary;
import org.springframework.stereotype.Component;

/**
 * A decorator service for the {@link ArtifactAssociationStorageService} service that any problem inserting an
 * association is saved to a memory cache to be tried again at a later date.
 */
@Component
@Primary
@RefreshOnApplicationRestart
class CachingArtifactAssociationStorageService
        implements ProcessingLifecycleListener<ProcessingLifecycleStopEvent>, ArtifactAssociationStorageService {

    /**
     * Target of each forwarded call; every cached entry is eventually replayed through its create
     * or createWithArtifacts.
     */
    private final TransactionalArtifactAssociationStorageService delegate;

    /**
     * Cache storing {@link ArtifactHandle} associations that failed on storage. The row key is the {@link Integration}
     * id. The two columns are the associated {@link ArtifactHandle}.
     */
    private final Table<IntegrationKey, ArtifactHandle, ArtifactHandle> cachedAssociations;

    /**
     * Cache storing {@link ArtifactAssociation} information that failed on storage. The row key is the
     * {@link Integration} id. The two columns are the associated {@link Artifact}.
     */
    private final Table<IntegrationKey, Artifact, Artifact> cachedArtifactAssociations;

    @Inject
    public CachingArtifactAssociationStorageService(TransactionalArtifactAssociationStorageService delegate) {
        this.delegate = Preconditions.checkNotNull(delegate);
        // HashBasedTable is not synchronized, so the writes and the copy-and-clear steps run
        // inside blocks on the lock field.
        this.cachedAssociations = HashBasedTable.create();
        this.cachedArtifactAssociations = HashBasedTable.create();
    }

    @Override
    public void create(Integration integration, ArtifactHandle handle1, ArtifactHandle handle2)
            throws DuplicateEntityException {
        try {
            // Older failed inserts are replayed before the new one. Replay errors are logged
            // rather than thrown, so a cache that still fails does not block this call.
            flushAllCaches();
            delegate.create(integration, handle1, handle2);
        } catch (RuntimeException e) {
            // Only a RuntimeException is caught here; a checked DuplicateEntityException from the
            // delegate passes straight through and is never cached.
            if (isDatabaseRecoverableException(e)) {
                // Do not cache if exception comes from a duplicate entity
                cacheAssociation(integration, handle1, handle2);
            }
            // Rethrown even after caching, so the caller learns the insert did not happen now,
            // although it will be retried on the next flush.
            throw e;
        }
    }

    @Override
    public void createWithArtifacts(Integration integration, Artifact artifact1, Artifact artifact2)
            throws DuplicateEntityException {
        try {
            flushAllCaches();
            delegate.createWithArtifacts(integration, artifact1, artifact2);
        } catch (RuntimeException e) {
            if (isDatabaseRecoverableException(e)) {
                // Do not cache if exception comes from a duplicate entity
                cacheAssociation(integration, artifact1, artifact2);
            }
            throw e;
        }
    }

    /**
     * Flushing before the read lets associations that failed earlier, but now insert, appear in
     * the result.
     */
    @Override
    public Optional<ArtifactAssociation> retrieve(Integration integration, ArtifactHandle handle) {
        // Trigger flush of all unsaved associations
        flushAllCaches();
        return delegate.retrieve(integration, handle);
    }

    @Override
    public List<ArtifactAssociation> retrieveAll(ArtifactHandle handle) {
        // Trigger flush of all unsaved associations
        flushAllCaches();
        return delegate.retrieveAll(handle);
    }

    /**
     * When the replay succeeds, a cached pair for this handle is written first and then removed,
     * instead of being written back by a later flush.
     */
    @Override
    public void delete(Integration integration, ArtifactHandle handle) {
        // Trigger flush of all unsaved associations
        flushAllCaches();
        delegate.delete(integration, handle);
    }

    /**
     * Entries whose replay fails again with a recoverable error are put back in memory for the
     * next flush.
     */
    @Override
    public void onProcessingLifecycleEvent(ProcessingLifecycleStopEvent event) {
        // Processing is stopping. Try saving any unsaved in-memory associations.
        flushAllCaches();
    }

    /**
     * Handle pairs are replayed before artifact pairs, and each table is snapshotted separately.
     * An entry added to the handle table after its snapshot waits for the next flush.
     */
    void flushAllCaches() {
        flushCache();
        flushArtifactCache();
    }

    private void flushCache() {
        // Snapshot-and-clear lets the loop re-add failures to the live table without meeting them
        // again in this pass. Example: a cell (I1, h1, h2) failing with an SQLException is logged,
        // re-cached and tried on the next flush; one failing for any other reason is logged and
        // dropped.
        Set<Table.Cell<IntegrationKey, ArtifactHandle, ArtifactHandle>> copy = copyCacheContents();
        copy.forEach(c -> {
            IntegrationKey key = c.getRowKey();
            ArtifactHandle handle1 = c.getColumnKey();
            ArtifactHandle handle2 = c.getValue();
            try {
                // Uses the Integration held by the row key. Because keys compare by id, this may
                // be a different instance with the same id as the one passed to a later call.
                delegate.create(key.integration, handle1, handle2);
            } catch (RuntimeException e) {
                logger.error(
                        MessageFormat.format(
                                "Error when flushing artifactHandle cache for integration {0} , first artifactHandle {1} and second artifactHandle {2}",
                                key.integration.getId(), handle1.toString(), handle2.toString()),
                        e);
                if (isDatabaseRecoverableException(e)) {
                    cacheAssociation(key.integration, handle1, handle2);
                }
            }
        });
    }

    private void flushArtifactCache() {
        Set<Table.Cell<IntegrationKey, Artifact, Artifact>> copy = copyArtifactCacheContents();
        copy.forEach(c -> {
            IntegrationKey key = c.getRowKey();
            Artifact artifact1 = c.getColumnKey();
            Artifact artifact2 = c.getValue();
            try {
                delegate.createWithArtifacts(key.integration, artifact1, artifact2);
            } catch (RuntimeException e) {
                logger.error(
                        MessageFormat.format(
                                "Error when flushing artifact cache for integration {0} , first artifact {1} and second artifact {2}",
                                key.integration.getId(), artifact1.toHandle().toString(),
                                artifact2.toHandle().toString()),
                        e);
                if (isDatabaseRecoverableException(e)) {
                    cacheAssociation(key.integration, artifact1, artifact2);
                }
            }
        });
    }

    void cacheAssociation(Integration integration, ArtifactHandle handle1, ArtifactHandle handle2) {
        // Flush pulls out a copy before using it, so the lock is never held during a delegate.create() call.
        synchronized (lock) {
            IntegrationKey key = key(integration);
            // The check and the put sit in one synchronized block, so two threads cannot both pass
            // the check for the same handle.
            if (shouldCache(key, handle1, handle2)) {
                cachedAssociations.put(key, handle1, handle2);
            }
        }
    }

    private void cacheAssociation(Integration integration, Artifact artifact1, Artifact artifact2) {
        // Flush pulls out a copy before using it, so the lock is never held during a
        // delegate.createWithArtifacts() call.
        synchronized (lock) {
            IntegrationKey key = key(integration);
            if (shouldCache(key, artifact1, artifact2)) {
                cachedArtifactAssociations.put(key, artifact1, artifact2);
            }
        }
    }

    /**
     * A pair is skipped when either handle already appears in that integration's row, as first or
     * as second element. Example: with h1→h2 cached, caching (h2, h3) or (h3, h1) is refused,
     * while (h3, h4) is added.
     */
    private boolean shouldCache(IntegrationKey key, ArtifactHandle handle1, ArtifactHandle handle2) {
        // Only cache if the same associated artifacts aren't already present.
        Map<ArtifactHandle, ArtifactHandle> row = cachedAssociations.row(key);
        return !containsKeyOrValue(row, handle1) && !containsKeyOrValue(row, handle2);
    }

    /**
     * Package-private overload that wraps the Integration in an IntegrationKey, so callers get the
     * same id-based row lookup.
     */
    boolean shouldCache(Integration key, ArtifactHandle handle1, ArtifactHandle handle2) {
        return shouldCache(key(key), handle1, handle2);
    }

    private boolean shouldCache(IntegrationKey key, Artifact artifact1, Artifact artifact2) {
        // Only cache if the same associated artifacts aren't already present.
        Map<Artifact, Artifact> row = cachedArtifactAssociations.row(key);
        return !containsKeyOrValue(row, artifact1) && !containsKeyOrValue(row, artifact2);
    }

    /**
     * containsValue scans the whole row, so this check is linear in the number of pairs cached for
     * that integration.
     */
    private <T> boolean containsKeyOrValue(Map<T, T> row, T handle) {
        return row.containsKey(handle) || row.containsValue(handle);
    }

    /**
     * Counts only the handle table; pairs waiting in the artifact table are not included.
     */
    int getAssociationsCacheEntryCount() {
        return cachedAssociations.size();
    }

    private Set<Table.Cell<IntegrationKey, ArtifactHandle, ArtifactHandle>> copyCacheContents() {
        synchronized (lock) {
            // The snapshot is built before clear, so the returned set stays populated after the
            // table is emptied.
            Set<Table.Cell<IntegrationKey, ArtifactHandle, ArtifactHandle>> copy = ImmutableSet.copyOf(cachedAssociations.cellSet());
            cachedAssociations.clear();
            return copy;
        }
    }

    private Set<Table.Cell<IntegrationKey, Artifact, Artifact>> copyArtifactCacheContents() {
        synchronized (lock) {
            Set<Table.Cell<IntegrationKey, Artifact, Artifact>> copy = ImmutableSet.copyOf(cachedArtifactAssociations.cellSet());
            cachedArtifactAssociations.clear();
            return copy;
        }
    }

    /**
     * Throwables.getCausalChain lists e and each of its causes in turn. Example: a runtime wrapper
     * around an SQLException is recoverable; a wrapper around a DuplicateEntityException that
     * itself wraps an SQLException is not; an exception with no SQLException anywhere in its chain
     * is not.
     */
    private boolean isDatabaseRecoverableException(RuntimeException e) {
        // Recoverable when caused by an SQL exception, but not when caused by a duplicate entity.
        return Throwables.getCausalChain(e).stream()
                .noneMatch(t -> t instanceof DuplicateEntityException)
                && Throwables.getCausalChain(e).stream()
                        .anyMatch(t -> t instanceof SQLException);
    }

    private IntegrationKey key(Integration integration) {
        return new IntegrationKey(integration);
    }

    /**
     * Row key under which integrations are equal when their ids are equal, whichever Integration
     * instance is passed.
     */
    private static final class IntegrationKey {
        private final Integration integration;

        public IntegrationKey(Integration integration) {
            this.integration = Preconditions.checkNotNull(integration);
        }

        @Override
        public int hashCode() {
            // Hash and equality both use only the id, which keeps them consistent with each other.
            return Objects.hash(integration.getId());
        }

        @Override
        public boolean equals(@Nullable Object obj) {
            if (this == obj) {
                return true;
            }
            if (obj == null) {
                return false;
            }
            if (getClass() != obj.getClass()) {
                return false;
            }
            IntegrationKey other = (IntegrationKey) obj;
            return integration.getId().equals(other.integration.getId());
        }
    }

    private final Logger logger = LoggerFactory.getLogger(CachingArtifactAssociationStorageService.class);

    /**
     * Guards both tables; the cache methods and the snapshot methods all synchronize on it.
     */
    private final Object lock = new Object();
}
