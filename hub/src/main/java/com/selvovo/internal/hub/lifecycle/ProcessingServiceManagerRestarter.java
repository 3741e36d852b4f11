/*
 * Restarts the processing services after a configuration change, but only if they are already
 * running, and blocks the notifying thread until that restart's startup future completes. A
 * cancelled startup is ignored, while an interruption or a startup failure is rethrown through
 * CheckedExecutor.propagate.
 */
package com.selvovo.internal.hub.lifecycle;

import static com.google.common.base.Preconditions.checkNotNull;

import com.selvovo.hub.configuration.ConfigurationChangeListener;
import com.selvovo.hub.executor.CheckedExecutor;

import java.util.Optional;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

@Component
class ProcessingServiceManagerRestarter implements ConfigurationChangeListener {

    private final DefaultProcessingServiceManager processingServiceManager;

    @Inject
    ProcessingServiceManagerRestarter(DefaultProcessingServiceManager processingServiceManager) {
        this.processingServiceManager = checkNotNull(processingServiceManager);
    }

	public void configurationChanged() {
        // An empty Optional means there is no startup to wait for, so the method returns without
        // blocking.
        Optional<Future<?>> startupFuture = processingServiceManager.restartIfStarted();
        if (startupFuture.isPresent()) {
            // wait until the services are started up
            waitUntilStarted(startupFuture.get());
        }
    }

    private void waitUntilStarted(Future<?> future) {
        try {
            future.get();
        } catch (CancellationException e) {
            // cool, our saddle was pulled out from under us
        } catch (InterruptedException | ExecutionException e) {
            throw CheckedExecutor.propagate(e);
        }
    }
}
