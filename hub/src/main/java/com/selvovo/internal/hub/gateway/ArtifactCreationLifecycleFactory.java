/*
 * Spring component that turns an integration style into a processing lifecycle bound to an
 * artifact-creation sink. The sink comes from an injected Provider that is asked on each
 * createLifecycle call. The sink's scope therefore decides whether lifecycles share one instance.
 */
package com.selvovo.internal.hub.gateway;

import com.selvovo.hub.integration.IntegrationServiceLifecycle;
import com.selvovo.hub.integration.IntegrationServiceLifecycleFactory;
import com.selvovo.hub.integration.IntegrationStyle;
import com.selvovo.hub.integration.sink.ArtifactCreationIntegrationSink;
import com.selvovo.services.integration.IntegrationProcessingServiceLifecycle;

import javax.inject.Inject;
import javax.inject.Provider;

import org.springframework.stereotype.Component;

@Component
public class ArtifactCreationLifecycleFactory implements IntegrationServiceLifecycleFactory {

    private final Provider<ArtifactCreationIntegrationSink> sink;

    @Inject
    ArtifactCreationLifecycleFactory(Provider<ArtifactCreationIntegrationSink> sink) {
        this.sink = sink;
    }

    @Override
    public IntegrationServiceLifecycle createLifecycle(IntegrationStyle style) {
        return new IntegrationProcessingServiceLifecycle(style, sink.get());
    }

}
