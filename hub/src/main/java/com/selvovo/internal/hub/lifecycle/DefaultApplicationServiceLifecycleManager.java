/*
 * Drives every injected ApplicationServiceLifecycle through initialize once security reports it is
 * initialized, and through stop on shutdown. Initialization runs all lifecycles inside one
 * configuration transaction. Stopping runs them outside any transaction: on the executor when the
 * database service reports it is available, and otherwise on the calling thread with failures
 * logged. Two one-shot flags let each phase run at most once per instance, and stop does not check
 * whether initialize ever ran.
 */
package com.selvovo.internal.hub.lifecycle;

import com.google.common.base.Preconditions;
import com.selvovo.hub.configuration.transaction.ConfigurationTransactionService;
import com.selvovo.hub.executor.HubExecutor;
import com.selvovo.hub.lifecycle.ApplicationServiceLifecycle;
import com.selvovo.hub.lifecycle.ApplicationServiceLifecycleManager;
import com.selvovo.hub.scope.RefreshOnApplicationRestart;
import com.selvovo.hub.security.SecurityInitializationListener;
import com.selvovo.hub.storage.availability.DatabaseAvailabilityService;

import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Consumer;

import javax.inject.Inject;

import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

@Component
@RefreshOnApplicationRestart
public class DefaultApplicationServiceLifecycleManager implements ApplicationServiceLifecycleManager, SecurityInitializationListener {

    /**
     * Set by the first initialize call and never cleared, so later securityInitialized calls do
     * nothing.
     */
    private final AtomicBoolean lifecyclesStarted = new AtomicBoolean();
    /**
     * Same one-shot rule for stop: a second stop call returns without touching the lifecycles.
     */
    private final AtomicBoolean lifecyclesStopped = new AtomicBoolean();
    private final Set<ApplicationServiceLifecycle> applicationServiceLifecycles;
    private final ConfigurationTransactionService transactionService;
    private final HubExecutor executor;
    private final DatabaseAvailabilityService databaseAvailabilityService;

    @Inject
    DefaultApplicationServiceLifecycleManager(ConfigurationTransactionService transactionService,
            Set<ApplicationServiceLifecycle> applicationServiceLifecycles,
            HubExecutor executor,
            DatabaseAvailabilityService databaseAvailabilityService) {
        this.transactionService = Preconditions.checkNotNull(transactionService);
        this.applicationServiceLifecycles = Preconditions.checkNotNull(applicationServiceLifecycles);
        this.executor = Preconditions.checkNotNull(executor);
        this.databaseAvailabilityService = Preconditions.checkNotNull(databaseAvailabilityService);
    }

    void initialize() {
        if (shouldInitialize()) {
            runInTransaction(ApplicationServiceLifecycle::initialize);
        }
    }

    @Override
    public void securityInitialized() {
        initialize();
    }

    @Override
    public void stop() {
        if (shouldStop()) {
            // Only this branch hands the work off. In the other branch every stop call finishes,
            // or fails and is logged, before stop returns.
            if (databaseAvailabilityService.isAvailable()) {
                // Stop the lifecycles asynchronously on the executor.
                executor.execute(() -> runWithoutTransaction(ApplicationServiceLifecycle::stop));
            } else {
                try {
                    // Trap the exception to make sure further shutdown behavior is still executed.
                    runWithoutTransaction(ApplicationServiceLifecycle::stop);
                } catch (RuntimeException e) {
                    LoggerFactory.getLogger(getClass()).error("Error stopping application service lifecycles", e);
                }
            }
        }
    }

    private boolean shouldInitialize() {
        // compareAndSet succeeds for exactly one caller even when threads race, so only that
        // caller goes on.
        return (lifecyclesStarted.compareAndSet(false, true));
    }

    private boolean shouldStop() {
        return (lifecyclesStopped.compareAndSet(false, true));
    }

    private void runWithoutTransaction(Consumer<ApplicationServiceLifecycle> applicationServiceLifecycle) {
        // Calls run in the iteration order of the injected set. A RuntimeException from one
        // lifecycle ends the loop, so the lifecycles after it are not called.
        applicationServiceLifecycles.forEach(applicationServiceLifecycle);
    }

    private void runInTransaction(Consumer<ApplicationServiceLifecycle> applicationServiceLifecycle) {
        // All initialize calls share a single runInTransaction call rather than one transaction
        // per lifecycle.
        transactionService.runInTransaction(() -> applicationServiceLifecycles.stream().forEach(applicationServiceLifecycle));
    }
}
