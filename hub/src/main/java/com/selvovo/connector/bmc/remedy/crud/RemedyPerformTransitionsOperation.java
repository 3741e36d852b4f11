/*
 * Performs a status transition by turning the delta into a transition and passing it, with the
 * artifact handle, to a new RemedyUpdateHandler built on the injected SOAP client and service. The
 * operation is used only when the RemedyUseSoapApi condition holds.
 */
package com.selvovo.connector.bmc.remedy.crud;

import com.selvovo.artifacts.ArtifactHandle;
import com.selvovo.artifacts.ArtifactService;
import com.selvovo.artifacts.soap.SoapClient;
import com.selvovo.artifacts.spi.conditional.ConditionalOperation;
import com.selvovo.artifacts.spi.transition.PerformArtifactTransitionOperation;
import com.selvovo.artifacts.types.TransitionDelta;
import com.selvovo.connector.bmc.remedy.RemedyUseSoapApi;

import javax.inject.Inject;

@ConditionalOperation(RemedyUseSoapApi.class)
public class RemedyPerformTransitionsOperation extends PerformArtifactTransitionOperation {
    @Inject
    private SoapClient client;

    @Inject
    private ArtifactService service;

    @Override
    protected void performTransition(ArtifactHandle artifactHandle, TransitionDelta delta) {
        new RemedyUpdateHandler(client, service).performTransition(artifactHandle, delta.toTransition());
    }
}
