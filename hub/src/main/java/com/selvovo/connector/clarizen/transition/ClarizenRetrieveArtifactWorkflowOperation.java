/*
 * Builds the transition workflow for an artifact type. Every option of the schema's status field
 * becomes a state, and a step is added for each ordered pair of distinct states, except pairs
 * blocked by fixed rules for the "Completed" and "Cancelled" ids. retrieveWorkflow lists the
 * states first and then, for each source state, scans all targets, so the number of checks is the
 * square of the option count. Each step's transition reuses the target status's id and label, and
 * that id is what the perform operation later sends as the new state.
 */
package com.selvovo.connector.clarizen.transition;

import com.google.common.collect.Sets;
import com.selvovo.artifacts.ArtifactSchemaScope;
import com.selvovo.artifacts.ArtifactService;
import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.TransitionFields;
import com.selvovo.artifacts.spi.schema.Fields;
import com.selvovo.artifacts.spi.transition.RetrieveArtifactWorkflowOperation;
import com.selvovo.artifacts.types.ArtifactState;
import com.selvovo.artifacts.types.ArtifactWorkflow;
import com.selvovo.artifacts.types.ArtifactWorkflowBuilder;
import com.selvovo.artifacts.types.Transition;
import com.selvovo.artifacts.types.ValueWithLabel;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import javax.inject.Inject;

public class ClarizenRetrieveArtifactWorkflowOperation extends RetrieveArtifactWorkflowOperation {

    private static final Field<String> ID = Fields
            .newStringField().mapsTo(TransitionFields.ID).required().readOnly().create();
    private static final Field<String> LABEL = Fields
            .newStringField().mapsTo(TransitionFields.LABEL).required().readOnly().create();
    /**
     * Target status ids that are not offered from a source whose id is "Completed"; matching uses
     * option ids, not labels.
     */
    private static final Set<String> FORBIDDEN_TRANSITIONS_FROM_COMPLETED = Sets.newHashSet("Requested", "Draft",
            "On Hold", "Cancelled");

    /**
     * From "Cancelled" only a step to "Completed" is withheld; every other target stays allowed.
     */
    private static final Set<String> FORBIDDEN_TRANSITIONS_FROM_CANCELLED = Sets.newHashSet("Completed");

    @Inject
    private ArtifactService artifactService;

    @Override
    protected ArtifactWorkflow retrieveWorkflow(ArtifactSchemaScope schemaParameters) {
        ArtifactWorkflowBuilder workflowBuilder = newArtifactWorkflowBuilder();
        List<ArtifactState> artifactStates = createArtifactStates(schemaParameters);
        for (ArtifactState sourceState : artifactStates) {
            addWorkflowStepsForSourceState(sourceState, workflowBuilder, artifactStates);
        }
        return workflowBuilder.create();
    }

    /**
     * States follow the order of the options listed for the status field on a new working copy; an
     * empty option list yields a workflow with no steps.
     */
    private List<ArtifactState> createArtifactStates(ArtifactSchemaScope schemaParameters) {
        Field<ValueWithLabel> statusField = artifactService.getArtifactSchema(schemaParameters).getFieldChecked(
                ArtifactFields.STATUS);
        List<ValueWithLabel> stateOptions = artifactService.listOptions(
                artifactService.newArtifactWorkingCopy(schemaParameters), statusField).toList();
        List<ArtifactState> artifactStates = new ArrayList<>();
        for (ValueWithLabel stateOption : stateOptions) {
            artifactStates.add(newArtifactState(statusField, stateOption));
        }
        return artifactStates;
    }

    private void addWorkflowStepsForSourceState(ArtifactState sourceState, ArtifactWorkflowBuilder workflowBuilder,
            List<ArtifactState> artifactStates) {

        for (ArtifactState targetState : artifactStates) {
            // Example with options Draft, Completed and Cancelled: Draft gets steps to both
            // others, Cancelled only to Draft, and Completed gets none because Draft and Cancelled
            // are both in its forbidden set.
            if (canTransitionTo(getStateValueWithLabel(sourceState), getStateValueWithLabel(targetState))) {
                workflowBuilder.addStep(sourceState, targetState,
                        createTransition(getStateValueWithLabel(targetState)));
            }
        }
    }

    private boolean canTransitionTo(ValueWithLabel currentStatus, ValueWithLabel targetStatus) {
        // ValueWithLabel equality rules out self-steps, so a state never transitions to itself.
        return !currentStatus.equals(targetStatus) && !isForbiddenTransition(currentStatus, targetStatus);
    }

    private boolean isForbiddenTransition(ValueWithLabel sourceStatus, ValueWithLabel targetStatus) {
        if (sourceStatus.getId().equals("Completed")) {
            return FORBIDDEN_TRANSITIONS_FROM_COMPLETED.contains(targetStatus.getId());
        } else if (sourceStatus.getId().equals("Cancelled")) {
            return FORBIDDEN_TRANSITIONS_FROM_CANCELLED.contains(targetStatus.getId());
        } else {
            return false;
        }
    }

    private ValueWithLabel getStateValueWithLabel(ArtifactState state) {
        return state.getAttributeChecked(ArtifactFields.STATUS);
    }

    private Transition createTransition(ValueWithLabel targetStatus) {
        // The transition holds only the id and label fields, and its id equals the target status
        // id, which the wait condition later compares with the artifact's queried state.
        return newTransitionBuilder(new Field<?>[] { ID, LABEL }).setLabel(targetStatus.getLabel())
                .setId(targetStatus.getId()).create();
    }
}
