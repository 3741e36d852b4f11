/*
 * Turns an ArtifactHandle into a string key by wrapping it in a CacheKey and serializing that with
 * the shared CacheKeySerializer instance, which is obtained once at construction.
 */
package com.selvovo.hub.artifact.sql;

import com.selvovo.artifacts.ArtifactHandle;
import com.selvovo.artifacts.serialization.CacheKeySerializer;
import com.selvovo.artifacts.spi.CacheKey;

import org.springframework.stereotype.Component;

@Component
public class ArtifactHandleKeySerializer {

    private final CacheKeySerializer cacheKeySerializer;

    public ArtifactHandleKeySerializer() {
        cacheKeySerializer = CacheKeySerializer.instance();
    }

    public String createKey(ArtifactHandle handle) {
        return cacheKeySerializer.serialize(CacheKey.create(handle));
    }
}
