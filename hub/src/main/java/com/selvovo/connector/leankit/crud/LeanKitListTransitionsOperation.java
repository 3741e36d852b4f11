/*
 * Offers exactly one transition for a card, chosen from its blocked flag: Unblock when the card is
 * blocked or the flag is absent, Block otherwise. Each transition carries an id, a label and a
 * required block reason of at most 255 characters. The perform operation reads that block reason
 * when the transition is applied.
 */
package com.selvovo.connector.leankit.crud;

import com.google.common.collect.Lists;
import com.selvovo.artifacts.Artifact;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.TransitionFields;
import com.selvovo.artifacts.spi.schema.Fields;
import com.selvovo.artifacts.spi.transition.ListArtifactTransitionsOperation;
import com.selvovo.artifacts.types.Transition;
import com.selvovo.artifacts.types.TransitionBuilder;
import com.selvovo.connector.leankit.schema.LeanKitArtifactSchema;
import com.selvovo.connector.leankit.schema.LeanKitFieldTemplates;

import java.util.Collections;
import java.util.List;

import org.eclipse.jdt.annotation.Nullable;

public class LeanKitListTransitionsOperation extends ListArtifactTransitionsOperation {

    public static final String BLOCK_TRANSITION_ID = "block";
    public static final String UNBLOCK_TRANSITION_ID = "unblock";

    private static final Field<String> TRANSITION_ID = Fields.newStringField().mapsTo(TransitionFields.ID)
            .required().readOnly().create();
    private static final Field<String> TRANSITION_LABEL = Fields.newStringField().mapsTo(TransitionFields.LABEL)
            .required().readOnly().create();
    /**
     * Public so the perform operation can read the entered reason through the same field. It is
     * required for both Block and Unblock.
     */
    public static final Field<String> BLOCK_REASON = Fields.newStringField().identity("blockReason")
            .label("Block Reason").mapsTo(LeanKitFieldTemplates.BLOCK_REASON).maxLength(255)
            .required().create();

    @Override
    protected @Nullable List<Transition> listTransitions(Artifact input) {
        Boolean isBlocked = input.getAttribute(LeanKitArtifactSchema.IS_BLOCKED);
        TransitionBuilder builder = newTransitionBuilder(transitionFields());
        // A null flag is treated as blocked, so null gives "unblock", true gives "unblock" and
        // false gives "block".
        if (isBlocked == null || isBlocked) {
            builder.setId(UNBLOCK_TRANSITION_ID).setLabel("Unblock");
        } else {
            builder.setId(BLOCK_TRANSITION_ID).setLabel("Block");
        }
        return Collections.singletonList(builder.create());
    }

    private List<Field<?>> transitionFields() {
        return Lists.newArrayList(TRANSITION_ID, TRANSITION_LABEL, BLOCK_REASON);
    }
}
