/*
 * Pairs arrive through createAssociation, are buffered under a lock, and are flushed when the
 * buffer reaches its limit or a stop event arrives. A flush takes the buffered pairs and, in one
 * independent transaction, calls storeAssociation for every handle gathered under the same logical
 * handle against the first such handle. storeAssociation creates, reuses or merges person IDs
 * through the combined handle and association store.
 */
package com.selvovo.internal.hub.persontracking.sql;

import com.google.common.base.Preconditions;
import com.google.common.collect.HashMultimap;
import com.google.common.collect.Multimap;
import com.selvovo.artifacts.types.LogicalPersonHandle;
import com.selvovo.artifacts.types.PersonHandle;
import com.selvovo.hub.lifecycle.ProcessingLifecycleListener;
import com.selvovo.hub.lifecycle.events.ProcessingLifecycleStopEvent;
import com.selvovo.hub.transaction.TransactionalExecutor;

import java.util.Collection;
import java.util.Optional;
import java.util.UUID;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

/**
 * Buffers associations between person handles and logical person handles and writes them to the store in an
 * independent transaction once the cache is full or processing stops.
 */
@Component
public class SqlPersonAssociationDelayedWriteCache implements ProcessingLifecycleListener<ProcessingLifecycleStopEvent> {
    /**
     * Default number of buffered pairs, counted across all logical handles, at which
     * createAssociation forces a flush.
     */
    private static final int DEFAULT_MAX_CACHED_ASSOCIATIONS = 1000;

    /**
     * HashMultimap keeps each logical-handle and handle pair only once, so repeated requests do
     * not grow the buffer. Each flush replaces this field, so it is read and reassigned only while
     * holding lock.
     */
    private Multimap<LogicalPersonHandle, PersonHandle> associations = HashMultimap.create();
    private final Object lock = new Object();

    private final int maxCachedAssociations;
    private final TransactionalExecutor transactionalExecutor;
    private final SqlPersonAssociationAndHandleStore store;

    @Inject
    SqlPersonAssociationDelayedWriteCache(TransactionalExecutor transactionalExecutor,
            SqlPersonAssociationAndHandleStore store) {
        this(DEFAULT_MAX_CACHED_ASSOCIATIONS, transactionalExecutor, store);
    }

    SqlPersonAssociationDelayedWriteCache(int maxCachedAssociations, TransactionalExecutor transactionalExecutor,
            SqlPersonAssociationAndHandleStore store) {
        this.transactionalExecutor = Preconditions.checkNotNull(transactionalExecutor,
                "Must provide a transactionalExecutor");
        this.store = Preconditions.checkNotNull(store, "Must provide a personHandleStore");
        this.maxCachedAssociations = maxCachedAssociations;
    }

    @Override
    public void onProcessingLifecycleEvent(ProcessingLifecycleStopEvent event) {
        this.flush();
    }

    void createAssociation(PersonHandle handle, LogicalPersonHandle logicalPersonHandle) {
        synchronized (lock) {
            associations.put(logicalPersonHandle, handle);

            if (associations.size() >= maxCachedAssociations) {
                flush();
            }
        }
    }

    public void flush() {
        synchronized (lock) {
            // The buffer is swapped out before writing, so later pairs go into a fresh map.
            // Because the lock is held for the whole write, concurrent createAssociation calls
            // wait for the transaction to finish. If the transaction throws, the swapped-out pairs
            // are not put back.
            Multimap<LogicalPersonHandle, PersonHandle> associations = getAndSetAssociations();

            if (associations.isEmpty()) {
                return;
            }

            transactionalExecutor.invokeInIndependentTransaction(() -> {
                for (LogicalPersonHandle key : associations.keySet()) {
                    associateAllHandles(associations.get(key));
                }
                return null;
            });
        }
    }

    /**
     * Gives both handles one shared person ID. For example, A in repository R1 with ID P and B in
     * R2 with none: P's handles in R2 lose their association and B joins P, so B replaces any
     * handle P had in R2.
     */
    void storeAssociation(PersonHandle handle1, PersonHandle handle2) {
        if (handle1.getRepositoryHandle().equals(handle2.getRepositoryHandle())) {
            // handles from the same repository are never associated with each other
            return;
        }

        Optional<String> id1 = store.getPersonId(handle1);
        Optional<String> id2 = store.getPersonId(handle2);

        if (!id1.isPresent() && !id2.isPresent()) {
            // association does not exist
            String id = UUID.randomUUID().toString();
            store.associateHandleWithPersonId(handle1, id);
            store.associateHandleWithPersonId(handle2, id);
        } else if (id1.isPresent() && !id2.isPresent()) {
            // association exists for the first entry, but not for the second
            store.removeHandlesWithIdAndRepository(id1.get(), handle2.getRepositoryHandle());
            store.associateHandleWithPersonId(handle2, id1.get());
        } else if (!id1.isPresent() && id2.isPresent()) {
            // association exists for the second entry, but not for the first
            store.removeHandlesWithIdAndRepository(id2.get(), handle1.getRepositoryHandle());
            store.associateHandleWithPersonId(handle1, id2.get());
        } else {
            if (!id1.equals(id2)) {
                // associations exist for both entries, replace the first person ID with the second
                store.removeHandlesWithIdAndRepository(id1.get(), handle2.getRepositoryHandle());
                store.removeHandlesWithIdAndRepository(id2.get(), handle1.getRepositoryHandle());
                // Every association carrying id1 is rewritten to id2, which merges the two persons
                // after each side dropped its handles in the other handle's repository.
                store.updatePersonId(id1.get(), id2.get());
            }
        }
    }

    int getMaxCachedAssociations() {
        return maxCachedAssociations;
    }

    /**
     * HashMultimap.create copies the pairs and the field then gets a new empty map, so the
     * returned snapshot is not shared with later writes.
     */
    private Multimap<LogicalPersonHandle, PersonHandle> getAndSetAssociations() {
        Multimap<LogicalPersonHandle, PersonHandle> associations = HashMultimap.create(this.associations);
        this.associations = HashMultimap.create();
        return associations;
    }

    private void associateAllHandles(Collection<PersonHandle> handles) {
        // The keys come from keySet, so each collection holds at least one handle. Pairing the
        // first handle with itself returns early at the same-repository check, and every other
        // handle is linked to it.
        PersonHandle personHandle = handles.iterator().next();
        handles.stream().forEach(p -> storeAssociation(personHandle, p));
    }
}
