/*
 * Memoizes artifact revision lookups in a Spring cache whose key comes from a named key generator.
 * On a miss, the caller-supplied provider runs the real lookup and its result is stored; on a hit,
 * the provider is not called. The two eviction methods remove one key or every entry, and the
 * listener callback clears the whole cache after a completed artifact handle change process. The
 * annotations work only when the methods are called through the Spring proxy, so a call from
 * inside this class skips caching.
 */
package com.selvovo.internal.services.sql.artifactrevision;

import com.selvovo.artifacts.ArtifactHandle;
import com.selvovo.hub.integration.Integration;
import com.selvovo.hub.process.ScheduledProcessListener;
import com.selvovo.hub.process.ScheduledProcessService;
import com.selvovo.hub.repository.artifact.change.ArtifactHandleChangeProcess;

import java.util.Optional;

import javax.inject.Provider;

import org.springframework.cache.CacheManager;
import org.springframework.cache.annotation.CacheConfig;
import org.springframework.cache.annotation.CacheEvict;
import org.springframework.cache.annotation.Cacheable;
import org.springframework.stereotype.Component;

/**
 * Caches artifact revision lookups per integration and artifact handle.
 */
@Component
@CacheConfig(cacheNames = ArtifactRevisionCacheConfiguration.CACHE_NAME)
public class ArtifactRevisionCache implements ScheduledProcessListener {

	private final CacheManager cacheManager;

	private final ScheduledProcessService scheduledProcessService;

	/**
	 * The provider exists so the uncached lookup runs lazily, only when the key is absent.
	 */
	@Cacheable(keyGenerator = ArtifactRevisionCacheConfiguration.CACHE_KEY_GENERATOR_NAME)
	public Optional<SqlArtifactRevisionStorageService.RevisionWithSource> lookupRevision(
			Integration integration,
			ArtifactHandle handle,
			Provider<Optional<SqlArtifactRevisionStorageService.RevisionWithSource>> nonCachedLookupProvider) {
		return nonCachedLookupProvider.get();
	}

	/**
	 * The empty body is intended: the annotation removes the entry after the call, and it uses the
	 * same key generator so the key matches lookupRevision's.
	 */
	@CacheEvict(keyGenerator = ArtifactRevisionCacheConfiguration.CACHE_KEY_GENERATOR_NAME)
	public void evict(Integration integration, ArtifactHandle handle) {

	}

	/**
	 * Drops every entry in the configured cache.
	 */
	@CacheEvict(allEntries = true)
	public void evictAll() {

	}

	@Override
	public void scheduledProcessCompleted(String scheduledProcessId) {
		// the whole cache is invalidated once an artifact handle change process completes
		boolean current = scheduledProcessService.list().stream().filter(
				process -> process.getId().equals(scheduledProcessId)).anyMatch(
				process -> ArtifactHandleChangeProcess.TYPE.equals(process.getType()));

		if (current) {
			// Spring's invalidate clears all mappings so later lookups cannot see old entries.
			cacheManager.getCache(ArtifactRevisionCacheConfiguration.CACHE_NAME).invalidate();
		}
	}

	public ArtifactRevisionCache(
			final CacheManager cacheManager,
			final ScheduledProcessService scheduledProcessService) {
		this.cacheManager = cacheManager;
		this.scheduledProcessService = scheduledProcessService;
	}

}
