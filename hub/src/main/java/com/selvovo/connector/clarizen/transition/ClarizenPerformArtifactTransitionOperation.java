/*
 * Changes a Clarizen artifact's state and waits until the change shows up. It posts a
 * state-transition request built from the handle's type id and the transition id in the delta. It
 * then blocks on a ClarizenGuardedSuspender until a ClarizenTransitionHasOccurredCondition, which
 * shares the same REST client, reports that the artifact is in the target state.
 */
package com.selvovo.connector.clarizen.transition;

import com.selvovo.artifacts.ArtifactHandle;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.spi.transition.PerformArtifactTransitionOperation;
import com.selvovo.artifacts.types.TransitionDelta;
import com.selvovo.connector.clarizen.convert.ClarizenTypeIdUtility;
import com.selvovo.connector.clarizen.crud.ClarizenGuardedSuspender;
import com.selvovo.connector.clarizen.model.ClarizenStateTransition;

import javax.inject.Inject;

public class ClarizenPerformArtifactTransitionOperation extends PerformArtifactTransitionOperation {

    @Inject
    private RestClient restClient;

    @Override
    protected void performTransition(ArtifactHandle artifactHandle, TransitionDelta transitionDelta) {
        ClarizenStateTransition clarizenStateTransition = new ClarizenStateTransition(
                ClarizenTypeIdUtility.buildTypeId(artifactHandle), transitionDelta.toTransition().getId());
        // The response is read as Void, so nothing in the reply confirms the change; confirmation
        // comes only from re-reading the artifact's state in the next step.
        restClient.createPost("/data/changeState").execute(Void.class, clarizenStateTransition);
        new ClarizenGuardedSuspender()
                .await(new ClarizenTransitionHasOccurredCondition(artifactHandle, transitionDelta, restClient));

    }

}
