/*
 * Performs a workflow transition on an item by posting the chosen transition's id to the item's
 * workflowtransitions endpoint. The handle is not read; the id comes from the transition in the
 * delta.
 */
package com.selvovo.connector.jama.crud.rest;

import com.selvovo.artifacts.ArtifactHandle;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.schema.TransitionFields;
import com.selvovo.artifacts.spi.transition.PerformArtifactTransitionOperation;
import com.selvovo.artifacts.types.TransitionDelta;
import com.selvovo.connector.jama.model.rest.JamaRestMetaResponse;
import com.selvovo.connector.jama.model.rest.JamaRestPerformTransitionRequest;

import javax.inject.Inject;

public class JamaRestPerformTransitionOperation extends PerformArtifactTransitionOperation {

    @Inject
    private RestClient client;

    @Override
    protected void performTransition(ArtifactHandle artifactHandle, TransitionDelta transitionDelta) {
        String transitionId = transitionDelta.toTransition().getAttributeChecked(TransitionFields.ID);
        String path = "{#base}/items/{#$id}/workflowtransitions";
        // The response is read as JamaRestMetaResponse and otherwise ignored.
        client.doPost(path, JamaRestMetaResponse.class, new JamaRestPerformTransitionRequest(transitionId));
    }
}
