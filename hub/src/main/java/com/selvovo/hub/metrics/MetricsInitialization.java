/*
 * Keeps two timestamps in atomic references, so any thread can read or set them without locking.
 * The first is when the registry was created, and the second is a time that can later be reset on
 * its own. Both start empty and are set together by metricsInitialized. tasktopMetricsReset then
 * moves only the second.
 */
package com.selvovo.hub.metrics;

import java.time.Instant;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicReference;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

/**
 * Simple record of initialization/reset times.
 *
 */
@Scope("singleton")
@Component
public class MetricsInitialization {
    private final AtomicReference<Instant> metricsRegistryInitialization = new AtomicReference<>();
    private final AtomicReference<Instant> tasktopMetricsInitialization = new AtomicReference<>();

    public Optional<Instant> getMetricsRegistryInitialization() {
        // Empty until metricsInitialized has run.
        return Optional.ofNullable(metricsRegistryInitialization.get());
    }

    public Optional<Instant> getTasktopMetricsInitialization() {
        return Optional.ofNullable(tasktopMetricsInitialization.get());
    }

    public void tasktopMetricsReset() {
        tasktopMetricsInitialization.set(Instant.now());
    }

    /**
     * Package-private, so only code in this package can mark initialization, and both fields get
     * the same instant.
     */
    void metricsInitialized() {
        Instant now = Instant.now();
        metricsRegistryInitialization.set(now);
        tasktopMetricsInitialization.set(now);
    }
}
