/*
 * Moves an artifact's item through a life cycle transition. The handle's config id is resolved to
 * the current item id, and a promotion built from the type, that id and the requested transition
 * is POSTed to the promoteItem method.
 */
package com.selvovo.connector.aras.innovator.crud;

import com.selvovo.artifacts.ArtifactHandle;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.spi.transition.PerformArtifactTransitionOperation;
import com.selvovo.artifacts.types.TransitionDelta;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.aras.innovator.model.InnovatorPromotion;
import com.selvovo.connector.aras.innovator.model.InnovatorResponse;
import com.selvovo.connector.aras.innovator.schema.InnovatorArtifactHandleSchema;

import javax.inject.Inject;

public class InnovatorPerformTransitionOperation extends PerformArtifactTransitionOperation {

    @Inject
    private RestClient restClient;

    @Override
    protected void performTransition(ArtifactHandle artifactHandle, TransitionDelta transitionDelta) {
        ValueWithLabel type = artifactHandle.getAttributeChecked(InnovatorArtifactHandleSchema.TYPE);
        // The item id is looked up on every call, and an unknown config id throws
        // ArtifactNotFoundException before any promotion is sent.
        String itemId = InnovatorItemIdentityFetcher.fetchItemId(restClient, getConfigId(artifactHandle));

        InnovatorPromotion promotion = new InnovatorPromotion(type, itemId, transitionDelta.toTransition());
        // The reply is parsed as InnovatorResponse, but its content is not used.
        restClient.doPost("/method.promoteItem", InnovatorResponse.class, promotion);
    }

    private String getConfigId(final ArtifactHandle artifactHandle) {
        return artifactHandle.getAttributeChecked(InnovatorArtifactHandleSchema.CONFIG_ID);
    }
}
