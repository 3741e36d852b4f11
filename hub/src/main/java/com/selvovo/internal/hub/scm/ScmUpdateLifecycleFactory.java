/*
 * Supplies integration lifecycles that run the source-control update sink. Because the sink is
 * prototype-scoped, each lifecycle created here gets its own sink instance.
 */
package com.selvovo.internal.hub.scm;

import com.selvovo.hub.integration.IntegrationServiceLifecycle;
import com.selvovo.hub.integration.IntegrationServiceLifecycleFactory;
import com.selvovo.hub.integration.IntegrationStyle;
import com.selvovo.services.integration.IntegrationProcessingServiceLifecycle;
import com.selvovo.services.integration.IntegrationSink;

import javax.inject.Inject;
import javax.inject.Provider;

import org.springframework.stereotype.Component;

@Component
class ScmUpdateLifecycleFactory implements IntegrationServiceLifecycleFactory {

    private final Provider<ScmUpdateIntegrationSink> sink;

    @Inject
    ScmUpdateLifecycleFactory(Provider<ScmUpdateIntegrationSink> sink) {
        this.sink = sink;
    }

    @Override
    public IntegrationServiceLifecycle createLifecycle(IntegrationStyle style) {
        // Each call fetches a fresh sink from the provider and wraps it in a processing lifecycle
        // for the given style.
        return new IntegrationProcessingServiceLifecycle(style, (IntegrationSink) sink.get());
    }

}
