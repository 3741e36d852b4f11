package com.selvovo.hub.http.error;

import java.util.Optional;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.cache.annotation.CacheConfig;
import org.springframework.cache.annotation.CacheEvict;
import org.springframework.cache.annotation.CachePut;
import org.springframework.cache.annotation.Cacheable;
import org.springframework.stereotype.Component;

/**
 * Associates ids with exceptions to be able to store cache and cache query results in associative cache
 */
@Component
@CacheConfig(cacheNames = ErrorCacheConfiguration.EXCEPTION_CONTENT_CACHE)
public class ExceptionContentCacheStorage {

    private final Logger logger = LoggerFactory.getLogger(ExceptionContentCacheStorage.class);


    /**
     * The cache stores the returned Optional under the id. A null id becomes a null key, whose
     * handling depends on the cache provider.
     */
    @CachePut(key = "#id")
    public Optional<ExceptionContent> add(String id, ExceptionContent exceptionContent) {
        logger.trace("Setting ExceptionContent to cache \"{}\" with key \"{}\"",
                ErrorCacheConfiguration.EXCEPTION_CONTENT_CACHE, id);
        return Optional.of(exceptionContent);
    }


    /**
     * The body runs only on a cache miss, and its empty result may itself be cached under that id.
     */
    @Cacheable
    public Optional<ExceptionContent> getById(String id) {
        // if exception is not in cache then method will be executed returning empty result
        logger.trace("Exception not found in cache \"{}\" with key \"{}\"",
                ErrorCacheConfiguration.EXCEPTION_CONTENT_CACHE, id);
        return Optional.empty();
    }


    /**
     * Eviction is done by the annotation proxy; the body only logs.
     */
    @CacheEvict
    public void removeById(String id) {
        logger.trace("Removing key \"{}\" from cache \"{}\"", id,
                ErrorCacheConfiguration.EXCEPTION_CONTENT_CACHE);
    }
}
