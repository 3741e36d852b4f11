/*
 * Creates hub contexts for integration operations. A context holds either the integration alone or
 * the integration plus the artifacts an imported association refers to.
 */
package com.selvovo.internal.services.rest;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.selvovo.hub.context.HubContext;
import com.selvovo.hub.context.HubContextService;
import com.selvovo.hub.integration.Integration;
import com.selvovo.hub.state.transfer.models.StateImportArtifactAssociation;

import java.util.Optional;
import java.util.stream.Collectors;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

@Component
/**
 * Responsible for creating contexts scoped for integration operations that will have artifacts associated.
 */
class ArtifactAssociationContextService {

    private final HubContextService contextService;

    @Inject
    public ArtifactAssociationContextService(HubContextService contextService) {
        this.contextService = Preconditions.checkNotNull(contextService);
    }

    HubContext createParticipantContext(Integration integration) {
        return contextService.create(integration);
    }

    /**
     * The integration always comes first, followed by each associated artifact that is present.
     * Handles with an empty artifact Optional are dropped by flatMap, so an association with no
     * resolved artifacts yields the same single element as the one-argument overload.
     */
    HubContext createParticipantContext(Integration integration, StateImportArtifactAssociation artifactAssociation) {
        return contextService.create(ImmutableList.builder()
            .add(integration)
            .addAll(artifactAssociation.getAssociatedArtifacts().stream()
                .map(StateImportArtifactAssociation.ArtifactHandleWithArtifact::getArtifact)
                .flatMap(Optional::stream)
                .collect(Collectors.toList()))
            .build().toArray());
    }
}
