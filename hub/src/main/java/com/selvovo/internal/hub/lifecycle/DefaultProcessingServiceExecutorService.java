/*
 * Submits callables to the processing service manager's scheduled executor. It always calls the
 * configuration change service's awaitUntilConfigurationChanged first, so a task is handed over
 * only after that call returns.
 */
package com.selvovo.internal.hub.lifecycle;

import com.google.common.base.Preconditions;
import com.selvovo.hub.configuration.ConfigurationChangeService;
import com.selvovo.hub.lifecycle.ProcessingServiceExecutorService;
import com.selvovo.hub.lifecycle.ProcessingServiceManager;

import java.util.concurrent.Callable;
import java.util.concurrent.Future;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

@Component
class DefaultProcessingServiceExecutorService implements ProcessingServiceExecutorService {

    private final DefaultProcessingServiceManager manager;
    private final ConfigurationChangeService configurationChangeService;

    @Inject
    public DefaultProcessingServiceExecutorService(ProcessingServiceManager manager,
            ConfigurationChangeService configurationChangeService) {
        Preconditions.checkNotNull(manager);
        // The cast needs the injected manager to be a DefaultProcessingServiceManager, or
        // construction fails with ClassCastException. The concrete type is needed to reach its
        // package-private submitCallable.
        this.manager = (DefaultProcessingServiceManager) manager;
        this.configurationChangeService = Preconditions.checkNotNull(configurationChangeService);
    }

    @Override
    public <T> Future<T> submit(Callable<T> task) {
        configurationChangeService.awaitUntilConfigurationChanged();
        // Throws IllegalStateException unless processing services are STARTED at this point.
        return manager.submitCallable(task);
    }
}
