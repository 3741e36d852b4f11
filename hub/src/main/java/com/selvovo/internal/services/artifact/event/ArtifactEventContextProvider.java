/*
 * Builds the HubContext for artifact events. createContext merges the base context with the
 * event's own source context and adds no related models, while createSingularContext returns only
 * the base context.
 */
package com.selvovo.internal.services.artifact.event;

import com.google.common.collect.ImmutableSet;
import com.selvovo.hub.artifactevent.ArtifactEvent;
import com.selvovo.hub.context.HubContext;
import com.selvovo.hub.context.HubContextService;
import com.selvovo.internal.services.ContextProvider;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

@Component
class ArtifactEventContextProvider extends ContextProvider<ArtifactEvent> {

    @Inject
    ArtifactEventContextProvider(HubContextService contextService) {
        super(contextService);
    }

    @Override
    public HubContext createContext(ArtifactEvent model) {
        return super.createContext(model).union(model.getSourceContext());
    }

    @Override
    protected void addRelatedModels(ImmutableSet.Builder<Object> builder, ArtifactEvent model) {
        // Do not add any - ArtifactEvents only add the source context from the artifact.
    }

    /**
     * This gives the same result createContext would give before the union with the source
     * context.
     */
    public HubContext createSingularContext(ArtifactEvent value) {
        return super.createContext(value);
    }
}
