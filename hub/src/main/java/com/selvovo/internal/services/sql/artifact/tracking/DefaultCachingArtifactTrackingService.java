/*
 * Wraps SqlArtifactTrackingService with Spring caching, so repeated isTracked checks with the same
 * key skip the database. store and remove evict the matching entry after delegating, and evictAll
 * clears the whole cache. visitArtifactHandlesBefore always goes straight to the database.
 * @Primary makes this the preferred bean when several ArtifactTrackingService candidates exist.
 */
package com.selvovo.internal.services.sql.artifact.tracking;

import com.selvovo.artifacts.ArtifactHandle;
import com.selvovo.hub.integration.Integration;
import com.selvovo.services.artifact.ArtifactHandleVisitor;

import java.time.Instant;
import java.util.Optional;
import java.util.Set;

import javax.inject.Inject;

import org.springframework.cache.annotation.CacheConfig;
import org.springframework.cache.annotation.CacheEvict;
import org.springframework.cache.annotation.Cacheable;
import org.springframework.context.annotation.Primary;
import org.springframework.stereotype.Component;

@Component
@CacheConfig(cacheNames = ArtifactTrackingCacheConfiguration.CACHE_NAME)
@Primary
public class DefaultCachingArtifactTrackingService implements CachingArtifactTrackingService {

    private final SqlArtifactTrackingService sqlArtifactTrackingService;

    @Inject
    DefaultCachingArtifactTrackingService(SqlArtifactTrackingService sqlArtifactTrackingService) {
        this.sqlArtifactTrackingService = sqlArtifactTrackingService;
    }

    /**
     * Eviction runs only after the delegate returns normally, so if it throws, the cached answer
     * stays. The key comes from the same generator isTracked uses, built from these arguments.
     */
    @CacheEvict(keyGenerator = ArtifactTrackingCacheConfiguration.CACHE_KEY_GENERATOR_NAME)
    @Override
    public void store(Integration integration, ArtifactHandle artifactHandle, Instant time,
            Optional<String> collectionId) {
        sqlArtifactTrackingService.store(integration, artifactHandle, time, collectionId);
    }

    @Override
    public void visitArtifactHandlesBefore(Integration integration, Instant time, Set<String> collectionIds,
            ArtifactHandleVisitor visitor) {
        sqlArtifactTrackingService.visitArtifactHandlesBefore(integration, time, collectionIds, visitor);
    }

    @CacheEvict(keyGenerator = ArtifactTrackingCacheConfiguration.CACHE_KEY_GENERATOR_NAME)
    @Override
    public void remove(Integration integration, ArtifactHandle artifactHandle) {
        sqlArtifactTrackingService.remove(integration, artifactHandle);
    }

    /**
     * The boolean result is cached per generated key until it is evicted or goes three hours
     * without access.
     */
    @Cacheable(keyGenerator = ArtifactTrackingCacheConfiguration.CACHE_KEY_GENERATOR_NAME)
    @Override
    public boolean isTracked(Integration integration, ArtifactHandle artifactHandle) {
        return sqlArtifactTrackingService.isTracked(integration, artifactHandle);
    }

    /**
     * The annotation alone clears every entry. This only takes effect when the method is called
     * through the Spring proxy, not from inside this class.
     */
    @Override
    @CacheEvict(allEntries = true)
    public void evictAll() {
    }

}
