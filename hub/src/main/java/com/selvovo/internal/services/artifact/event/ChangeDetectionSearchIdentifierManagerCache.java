/*
 * Keeps an in-memory set of aborted search UUIDs, stored as a Guava cache in which each UUID maps
 * to itself. The constructor fills it by paging through the aborted-searches storage in batches of
 * 200. Callers then read and change that same shared cache through get(). An entry is dropped 14
 * days after it was last read or written. Because the bean is lazy, Spring reads the whole store
 * only when the bean is first needed.
 */
package com.selvovo.internal.services.artifact.event;

import com.google.common.cache.Cache;
import com.google.common.cache.CacheBuilder;
import com.selvovo.hub.artifactevent.storage.ChangeDetectionAbortedSearchesStorageService;
import com.selvovo.hub.model.Page;
import com.selvovo.hub.storage.StorageServiceIterable;

import java.util.UUID;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;

import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Component;

@Lazy
@Component
public class ChangeDetectionSearchIdentifierManagerCache {

    /**
     * Time unit is days, applied through expireAfterAccess below.
     */
    private static final int EXPIRY = 14;

    private class AbortedSearchesStorageIterable extends StorageServiceIterable<UUID> {
        private static final int BATCH_SIZE = 200;

        protected AbortedSearchesStorageIterable() {
            super(BATCH_SIZE);
        }

        @Override
        protected Page<UUID> fetchPage(int offSet, int pageSize) {
            // The inner iterable reads the outer instance's storageService, so it must not be
            // created before the constructor has assigned that field.
            return storageService.list(offSet, pageSize);
        }
    }

    /**
     * Key and value are the same UUID, so only key presence matters; a concurrency level of 32
     * lets many threads update the cache at once.
     */
    private final Cache<UUID, UUID> identifiersOfAbortedSearches = CacheBuilder.newBuilder()
            .expireAfterAccess(EXPIRY, TimeUnit.DAYS).concurrencyLevel(32).build();

    private final ChangeDetectionAbortedSearchesStorageService storageService;

    @Inject
    public ChangeDetectionSearchIdentifierManagerCache(ChangeDetectionAbortedSearchesStorageService storageService) {
        this.storageService = storageService;
        // Runs after storageService is assigned, because the paging iterable depends on it.
        loadCacheFromDB();
    }

    private void loadCacheFromDB() {
        for (UUID uuid : new AbortedSearchesStorageIterable()) {
            identifiersOfAbortedSearches.put(uuid, uuid);
        }
    }

    /**
     * Returns the live cache, so puts or invalidations by callers change what every other caller
     * sees.
     */
    public Cache<UUID, UUID> get() {
        return identifiersOfAbortedSearches;
    }
}
