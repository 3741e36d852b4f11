/*
 * Applies a block or unblock transition by PATCHing /card/{id} with two update operations.
 * isBlocked is true only when the transition id equals the block id. blockReason is copied from
 * the transition's required reason field. Both operations are sent on every transition, including
 * unblock.
 */
package com.selvovo.connector.leankit.crud;

import com.selvovo.artifacts.ArtifactHandle;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.schema.TransitionFields;
import com.selvovo.artifacts.spi.transition.PerformArtifactTransitionOperation;
import com.selvovo.artifacts.types.Transition;
import com.selvovo.artifacts.types.TransitionDelta;
import com.selvovo.connector.leankit.model.LeanKitUpdateOperation;
import com.selvovo.connector.leankit.schema.LeanKitArtifactHandleSchema;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

public class LeanKitPerformTransition extends PerformArtifactTransitionOperation {
    @Inject
    private RestClient client;

    @Override
    protected void performTransition(ArtifactHandle artifactHandle, TransitionDelta transitionDelta) {
        Transition transition = transitionDelta.toTransition();
        Long cardId = artifactHandle.getAttributeChecked(LeanKitArtifactHandleSchema.ID);

        List<LeanKitUpdateOperation> updates = convertToUpdateOperations(transition);
        client.createPatch("/card/{id}", cardId).execute(Void.class, updates);
    }

    private List<LeanKitUpdateOperation> convertToUpdateOperations(Transition transition) {
        List<LeanKitUpdateOperation> updates = new ArrayList<>();
        // The operations go in the order isBlocked, then blockReason. For example, id "block" with
        // reason "waiting" gives isBlocked=true and blockReason="waiting", while "unblock" gives
        // isBlocked=false with its own reason.
        updates.add(new LeanKitUpdateOperation("isBlocked", isBlocked(transition)));
        updates.add(new LeanKitUpdateOperation("blockReason", getReason(transition)));
        return updates;
    }

    private String getReason(Transition transition) {
        return transition.getAttributeChecked(LeanKitListTransitionsOperation.BLOCK_REASON);
    }

    private boolean isBlocked(Transition transition) {
        String transitionId = transition.getAttributeChecked(TransitionFields.ID);
        // Any id other than the block id, including the unblock id, yields false.
        return transitionId.equals(LeanKitListTransitionsOperation.BLOCK_TRANSITION_ID);
    }
}
