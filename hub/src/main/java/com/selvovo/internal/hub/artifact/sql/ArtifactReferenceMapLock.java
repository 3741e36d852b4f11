/*
 * Hands out one fair ReentrantLock for each pair of integration id and handle key, so callers
 * working on the same pair can take turns.
 */
package com.selvovo.internal.hub.artifact.sql;

import com.google.common.collect.MapMaker;

import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.springframework.stereotype.Component;

@Component
public class ArtifactReferenceMapLock {

    /**
     * Weak values let a lock be garbage-collected once no caller still references it, after which
     * the next request for that key gets a new lock.
     */
    private final ConcurrentMap<String, Lock> lockMap = new MapMaker().concurrencyLevel(32).weakValues().makeMap();

    Lock getLock(String integrationId, String handleKey) {
        String key = concatKey(integrationId, handleKey);
        return lockMap.computeIfAbsent(key, k -> new ReentrantLock(true));
    }

    private String concatKey(String integrationId, String handleKey) {
        // For example, integration "a" and key "b" give the map key "a|b".
        return integrationId + "|" + handleKey;
    }
}
