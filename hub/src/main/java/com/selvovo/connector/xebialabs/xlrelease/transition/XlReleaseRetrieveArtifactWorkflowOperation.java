/*
 * Defines the release lifecycle the platform may drive, as a workflow whose states are STATUS
 * values. A planned release can move to in progress through Start. A planned, in-progress, paused,
 * failing or failed release can move to aborted through Abort. Each transition stores its
 * Transitions constant name as its id, and XlReleasePerformTransitionOperation parses that id back
 * with valueOf, so the two classes must agree on constant names.
 */
package com.selvovo.connector.xebialabs.xlrelease.transition;

import com.selvovo.artifacts.ArtifactSchemaScope;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.TransitionFields;
import com.selvovo.artifacts.spi.schema.Fields;
import com.selvovo.artifacts.spi.transition.RetrieveArtifactWorkflowOperation;
import com.selvovo.artifacts.types.ArtifactState;
import com.selvovo.artifacts.types.ArtifactWorkflow;
import com.selvovo.artifacts.types.ArtifactWorkflowBuilder;
import com.selvovo.artifacts.types.Transition;
import com.selvovo.connector.xebialabs.xlrelease.options.XlReleaseListStatusOptionOperation;
import com.selvovo.connector.xebialabs.xlrelease.schema.XlReleaseArtifactSchema;

public class XlReleaseRetrieveArtifactWorkflowOperation extends RetrieveArtifactWorkflowOperation {

    /**
     * The constant name is the transition id and the label is its display text, so renaming a
     * constant changes the id that performTransition parses.
     */
    static enum Transitions {

        START("Start"),
        ABORT("Abort");

        private final String label;

        private Transitions(String label) {
            this.label = label;
        }

        String getLabel() {
            return label;
        }
    }



    /**
     * ID and LABEL are required, read-only fields mapped to the standard transition id and label,
     * and createTransition builds every transition from them.
     */
    private static final Field<String> ID = Fields.newStringField()
            .mapsTo(TransitionFields.ID).required().readOnly()
            .create();
    private static final Field<String> LABEL = Fields.newStringField()
            .mapsTo(TransitionFields.LABEL).required().readOnly()
            .create();

    @Override
    protected ArtifactWorkflow retrieveWorkflow(ArtifactSchemaScope scope) {
        ArtifactWorkflowBuilder builder = newArtifactWorkflowBuilder();

        // Start is offered only from planned.
        builder.addStep(planned(), inProgress(), createTransition(Transitions.START));

        // Abort has a step from each of five statuses, and statuses not listed, aborted among
        // them, have no outgoing step.
        builder.addStep(planned(), abort(), createTransition(Transitions.ABORT));
        builder.addStep(inProgress(), abort(), createTransition(Transitions.ABORT));
        builder.addStep(pause(), abort(), createTransition(Transitions.ABORT));
        builder.addStep(failing(), abort(), createTransition(Transitions.ABORT));
        builder.addStep(failed(), abort(), createTransition(Transitions.ABORT));

        return builder.create();
    }



    /**
     * Each helper creates a new state that pairs STATUS with one status option, and a fresh state
     * is made for every step.
     */
    private ArtifactState planned() {
        return newArtifactState(XlReleaseArtifactSchema.STATUS, XlReleaseListStatusOptionOperation.PLANNED);
    }

    private ArtifactState inProgress() {
        return newArtifactState(XlReleaseArtifactSchema.STATUS, XlReleaseListStatusOptionOperation.IN_PROGRESS);
    }

    private ArtifactState abort() {
        return newArtifactState(XlReleaseArtifactSchema.STATUS, XlReleaseListStatusOptionOperation.ABORTED);
    }

    private ArtifactState pause() {
        return newArtifactState(XlReleaseArtifactSchema.STATUS, XlReleaseListStatusOptionOperation.PAUSED);
    }

    private ArtifactState failing() {
        return newArtifactState(XlReleaseArtifactSchema.STATUS, XlReleaseListStatusOptionOperation.FAILING);
    }

    private ArtifactState failed() {
        return newArtifactState(XlReleaseArtifactSchema.STATUS, XlReleaseListStatusOptionOperation.FAILED);
    }

    /**
     * Sets ID to the enum name, for example ABORT, and the label to its display text, for example
     * Abort.
     */
    private Transition createTransition(Transitions transition) {
        return newTransitionBuilder(ID, LABEL).setAttribute(ID, transition.name())
                .setLabel(transition.getLabel()).create();
    }

}
