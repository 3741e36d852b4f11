/*
 * Stops the processing services the first time a reported failure has a LicenseExpiredException
 * anywhere in its cause chain, and restarts them on a later configuration change. Both callbacks
 * share an atomic flag that records the stop. Its compare-and-set lets only one of several
 * concurrent reports call stop. configurationChanged restarts only when the flag is set and the
 * manager is neither started nor starting, and it blocks the caller until the start future
 * finishes.
 */
package com.selvovo.internal.services.license;

import com.google.common.base.Throwables;
import com.selvovo.hub.configuration.ConfigurationChangeListener;
import com.selvovo.hub.executor.CheckedExecutor;
import com.selvovo.hub.executor.LicenseExpiredProcessingServicesStopper;
import com.selvovo.hub.license.exceptions.LicenseExpiredException;
import com.selvovo.hub.lifecycle.ProcessingServiceManager;

import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.inject.Provider;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

/**
 * Detects when the current license has expired and in response stops the processing services. Once stopped because
 * of an expired license, the processing services are only restarted after the next configuration change.
 */
@Component
public class LicenseExpiredProcessingServicesController implements LicenseExpiredProcessingServicesStopper,
        ConfigurationChangeListener {
    private final Provider<ProcessingServiceManager> processingServiceManagerProvider;
    /**
     * Set only by stopProcessingIfLicenseExpired and cleared just before a restart; while it is
     * true, further expired-license reports do nothing.
     */
    private final AtomicBoolean expiredLicenseFlag = new AtomicBoolean(false);
    private final Logger logger = LoggerFactory.getLogger(LicenseExpiredProcessingServicesController.class);

    LicenseExpiredProcessingServicesController(Provider<ProcessingServiceManager> processingServiceManagerProvider) {
        this.processingServiceManagerProvider = processingServiceManagerProvider;
    }

    @Override
    public void stopProcessingIfLicenseExpired(Throwable e) {
        // Searching the whole causal chain catches a LicenseExpiredException wrapped in other
        // exceptions, and because the type test runs first, unrelated errors never set the flag.
        if (Throwables.getCausalChain(e).stream().anyMatch(LicenseExpiredException.class::isInstance)
                && expiredLicenseFlag.compareAndSet(false, true)) {
            logger.error("Expired license detected - attempting to stop processing services", e);
            processingServiceManagerProvider.get().stop();
        }
    }

    @Override
    public void configurationChanged() {
        // Clearing the flag before start means a startup that again fails on an expired license
        // can stop the services once more.
        if (expiredLicenseFlag.get() && !processingServiceManagerProvider.get().isStarted()
                && !processingServiceManagerProvider.get().isStarting()) {
            /*
             * The configuration change allows a restart.
             */
            expiredLicenseFlag.set(false);
            Future<?> startupFuture = processingServiceManagerProvider.get().start();
            waitUntilStarted(startupFuture);
        }
    }

    private void waitUntilStarted(Future<?> future) {
        try {
            future.get();
        } catch (CancellationException e) {
            // intentionally do nothing
        } catch (InterruptedException | ExecutionException e) {
            throw CheckedExecutor.propagate(e);
        }
    }
}
