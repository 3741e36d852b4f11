package com.selvovo.internal.hub.referenced.artifacts.search;

import com.google.common.base.Preconditions;
import com.google.common.base.Ticker;
import com.google.common.cache.Cache;
import com.google.common.cache.CacheBuilder;
import com.google.common.cache.RemovalNotification;
import com.selvovo.hub.executor.CheckedExecutor;
import com.selvovo.hub.referenced.artifacts.ArtifactSearchResultScope;

import java.time.Duration;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import org.eclipse.jdt.annotation.Nullable;

/**
 * Handles refresh operations to repositories, ensuring that work is not duplicated and an action to expire out-of-date
 * resources can be performed when the repository is refreshed.
 */
class RefreshGate {

    /**
     * Expirable cache of {@link Boolean#TRUE}. The absence of a key-value pair in this cache causes refreshing to
     * proceed.
     */
    private final Cache<ArtifactSearchResultScope, Boolean> trackingCache;

    /**
     * durationUntilRefresh is mandatory; the expire consumer defaults to a no-op and the ticker to
     * the system clock.
     */
    static class RefreshGateBuilder {

        @Nullable
        private Duration durationUntilRefresh;
        private Consumer<ArtifactSearchResultScope> expiredScopeConsumer = o -> {
            // sink everything
        };
        private Ticker ticker = Ticker.systemTicker();

        public RefreshGateBuilder refreshingEvery(Duration durationUntilRefresh) {
            this.durationUntilRefresh = Preconditions.checkNotNull(durationUntilRefresh);
            return this;
        }

        public RefreshGateBuilder onExpire(Consumer<ArtifactSearchResultScope> expiredScopeConsumer) {
            this.expiredScopeConsumer = Preconditions.checkNotNull(expiredScopeConsumer);
            return this;
        }

        public RefreshGate build() {
            Preconditions.checkNotNull(durationUntilRefresh, "Must provide a durationUntilRefresh");
            return new RefreshGate(buildCache());
        }

        RefreshGateBuilder withTicker(Ticker ticker) {
            this.ticker = Preconditions.checkNotNull(ticker);
            return this;
        }

        private Cache<ArtifactSearchResultScope, Boolean> buildCache() {
            // Duration is converted to milliseconds, so sub-millisecond parts are dropped.
            return CacheBuilder.newBuilder()
                    .expireAfterWrite(Preconditions.checkNotNull(durationUntilRefresh).toMillis(),
                            TimeUnit.MILLISECONDS)
                    .ticker(ticker)
                    .removalListener((RemovalNotification<ArtifactSearchResultScope, Boolean> notification) -> expiredScopeConsumer
                            .accept(notification.getKey()))
                    .build();
        }

        private RefreshGateBuilder() {
            // private constructor
        }

    }

    public static RefreshGateBuilder builder() {
        return new RefreshGateBuilder();
    }

    private RefreshGate(Cache<ArtifactSearchResultScope, Boolean> cache) {
        this.trackingCache = cache;
    }

    /**
     * Refreshes the given search scope if out of date.
     * 
     * @param searchScope
     *            scope to refresh
     * @param refreshingRunnable
     *            runnable to execute if the repository is outdated
     */
    public void refreshIfOutdated(ArtifactSearchResultScope searchScope, Runnable refreshingRunnable) {
        // Cache.get loads at most once per key at a time: a missing entry runs the runnable and
        // records TRUE, and other callers for the same scope block until it finishes. If the
        // runnable throws, nothing is stored, so the next call retries.
        CheckedExecutor.run(() -> trackingCache.get(searchScope, Executors.callable(refreshingRunnable, Boolean.TRUE)));
    }

    void expireOutdated() {
        // Guava evicts lazily; cleanUp forces expired entries out now, so their expire consumers
        // run.
        trackingCache.cleanUp();
    }

}
