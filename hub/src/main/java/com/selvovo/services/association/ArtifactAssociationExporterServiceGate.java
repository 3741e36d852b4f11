/*
 * Lets processing go ahead for a context only when none of its Integration handles resolves to an
 * integration that the export blocker has marked, so contexts that refer to an integration under
 * export are refused. A context with no integration handles, or whose handles fail to resolve,
 * passes.
 */
package com.selvovo.services.association;

import com.selvovo.hub.context.ElementHandleResolverService;
import com.selvovo.hub.context.HubContext;
import com.selvovo.hub.integration.Integration;
import com.selvovo.hub.lifecycle.ServiceGate;

import java.util.Optional;

import org.springframework.stereotype.Component;

@Component
class ArtifactAssociationExporterServiceGate implements ServiceGate {

    private final ArtifactAssociationExporterProcessingBlocker processingBlocker;
    private final ElementHandleResolverService handleResolverService;

    ArtifactAssociationExporterServiceGate(ArtifactAssociationExporterProcessingBlocker processingBlocker,
            ElementHandleResolverService handleResolverService) {
        this.processingBlocker = processingBlocker;
        this.handleResolverService = handleResolverService;
    }

    @Override
    public boolean canProcess(HubContext context) {
        // flatMap drops resolveSafely's empty results, so unresolvable handles never block.
        return context.getElementHandles().stream()
                .filter(handle -> handle.getElementClass().equals(Integration.class))
                .map(handleResolverService::resolveSafely)
                .flatMap(Optional::stream)
                .map(Integration.class::cast)
                .noneMatch(i -> processingBlocker.isIntegrationMarkedAsBlocked(i.getId()));
    }
}
