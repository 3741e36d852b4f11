/*
 * Maps keys onto a bounded pool of locks, so equal keys always get the same lock while unequal
 * keys may share one; the number of stripes follows the scheduler's thread pool size.
 */
package com.selvovo.internal.services.executor;

import com.google.common.util.concurrent.Striped;
import com.selvovo.hub.scheduler.HubScheduler;
import com.selvovo.hub.scope.RefreshOnProcessingRestart;

import java.util.concurrent.locks.Lock;

import org.springframework.stereotype.Component;

/**
 * A lock striped based on Object keys.
 */
@Component
@RefreshOnProcessingRestart
public class ChangeDetectionStripedLock {

    private final Striped<Lock> stripedLock;

    public ChangeDetectionStripedLock(HubScheduler hubScheduler) {
        // Stripe locks are made on first use and held weakly.
        stripedLock = Striped.lazyWeakLock(hubScheduler.getThreadPoolSize());
    }

    public Lock get(Object key) {
        return stripedLock.get(key);
    }

    Striped<Lock> getStripedLock() {
        return stripedLock;
    }
}
