/*
 * Spring factory that builds a synchronization services lifecycle for a requested integration
 * style. Each lifecycle gets the style, a sink obtained from the injected provider and the one
 * aggregator held by this factory.
 */
package com.selvovo.hub.sync.services;

import com.selvovo.hub.integration.IntegrationServiceLifecycle;
import com.selvovo.hub.integration.IntegrationServiceLifecycleFactory;
import com.selvovo.hub.integration.IntegrationStyle;
import com.selvovo.internal.hub.sync.services.SynchronizationEventAggregator;
import com.selvovo.internal.hub.sync.services.SynchronizationIntegrationSink;
import com.selvovo.internal.hub.sync.services.SynchronizationServicesLifecycle;

import javax.inject.Inject;
import javax.inject.Provider;

import org.springframework.stereotype.Component;

@Component
public class SynchronizationLifecycleFactory implements IntegrationServiceLifecycleFactory {

    /**
     * The provider is asked again on every createLifecycle call, and its scope decides whether
     * those calls share one sink.
     */
    private final Provider<SynchronizationIntegrationSink> integrationSink;
    private final SynchronizationEventAggregator aggregator;

    @Inject
    SynchronizationLifecycleFactory(Provider<SynchronizationIntegrationSink> integrationSink,
            SynchronizationEventAggregator aggregator) {
        this.integrationSink = integrationSink;
        this.aggregator = aggregator;
    }

    @Override
    public IntegrationServiceLifecycle createLifecycle(IntegrationStyle style) {
        // Every lifecycle built here receives the same aggregator instance.
        return new SynchronizationServicesLifecycle(style, integrationSink.get(), aggregator);
    }

}
