/*
 * Package-private component that gives each requested style a processing lifecycle wired to a
 * DefaultArtifactUpdateIntegrationSink. The sink is taken from an injected Provider at call time,
 * so the sink's scope decides whether lifecycles share an instance.
 */
package com.selvovo.internal.hub.gateway;

import com.selvovo.hub.integration.IntegrationServiceLifecycle;
import com.selvovo.hub.integration.IntegrationServiceLifecycleFactory;
import com.selvovo.hub.integration.IntegrationStyle;
import com.selvovo.services.integration.IntegrationProcessingServiceLifecycle;

import javax.inject.Inject;
import javax.inject.Provider;

import org.springframework.stereotype.Component;

/**
 * Create an artifact update integration based on the Gateway service
 */
@Component
class ArtifactUpdateLifecycleFactory implements IntegrationServiceLifecycleFactory {

    private final Provider<DefaultArtifactUpdateIntegrationSink> sink;

    @Inject
    ArtifactUpdateLifecycleFactory(Provider<DefaultArtifactUpdateIntegrationSink> sink) {
        this.sink = sink;
    }

    @Override
    public IntegrationServiceLifecycle createLifecycle(IntegrationStyle style) {
        return new IntegrationProcessingServiceLifecycle(style, sink.get());
    }

}
