/*
 * Fetches the life-cycle transition items for a schema scope and turns each usable one into a
 * workflow step. Both status states come from the keyed_name labels of the item's from_state and
 * to_state maps. The transition carries the item id and the target label, and the builder is
 * created only after every item has been visited.
 */
package com.selvovo.connector.aras.innovator.crud;

import com.google.common.base.Strings;
import com.selvovo.artifacts.ArtifactSchemaScope;
import com.selvovo.artifacts.rest.RestClient;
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
import com.selvovo.connector.aras.innovator.model.InnovatorItem;

import java.util.List;
import java.util.Map;

import javax.inject.Inject;

/**
 * Builds the workflow from the life-cycle transitions, and each transition becomes one step
 * between two status states.
 */
public class InnovatorRetrieveArtifactWorkflowOperation extends RetrieveArtifactWorkflowOperation {

    /**
     * Workflow states are built on this read-only field, mapped onto the artifact STATUS, so each
     * state stands for one status value.
     */
    private static final Field<ValueWithLabel> STATUS = Fields
            .newValueWithLabelField().mapsTo(ArtifactFields.STATUS).readOnly().create();

    /**
     * Both transition fields are required and read-only; addWorkflowStep sets each of them before
     * create().
     */
    private static final Field<String> TRANSITION_ID = Fields
            .newStringField().mapsTo(TransitionFields.ID).required().readOnly().create();

    private static final Field<String> TRANSITION_LABEL = Fields
            .newStringField().mapsTo(TransitionFields.LABEL).required().readOnly().create();

    @Inject
    private RestClient restClient;

    @Override
    protected ArtifactWorkflow retrieveWorkflow(ArtifactSchemaScope scope) {
        // The retriever shares this operation's injected RestClient and gets the transitions for
        // the given scope.
        List<InnovatorItem> transitions = new InnovatorLifeCycleRetriever(restClient).getLifeCycleTransitions(scope);
        ArtifactWorkflowBuilder workflowBuilder = newArtifactWorkflowBuilder();
        // Transitions that lack from_state or to_state, or a non-empty keyed_name on either, are
        // skipped quietly.
        transitions.stream().forEach(item -> addWorkflowStep(item, workflowBuilder));
        return workflowBuilder.create();
    }

    private void addWorkflowStep(InnovatorItem item, ArtifactWorkflowBuilder workflowBuilder) {
        // Either map is null when the item has no such attribute, which is why both are checked
        // before reading keyed_name.
        Map<String, String> fromMap = item.getAttributeAsMap("from_state");
        Map<String, String> toMap = item.getAttributeAsMap("to_state");

        if (fromMap != null && toMap != null) {
            String fromLabel = fromMap.get("keyed_name");
            String toLabel = toMap.get("keyed_name");
            if (!Strings.isNullOrEmpty(fromLabel) && !Strings.isNullOrEmpty(toLabel)) {
                addWorkflowStep(item, workflowBuilder, fromLabel, toLabel);
            }
        }
    }

    /**
     * Runs only after both labels are known to be non-empty, so ValueWithLabel.create never gets a
     * null or empty label here.
     */
    private void addWorkflowStep(InnovatorItem item, ArtifactWorkflowBuilder workflowBuilder, String fromLabel,
            String toLabel) {

        // States are keyed by the keyed_name label, so two states that share a label fold into one
        // state.
        ArtifactState fromState = newArtifactState(STATUS, ValueWithLabel.create(fromLabel));
        ArtifactState toState = newArtifactState(STATUS, ValueWithLabel.create(toLabel));

        // The label is the target state's name, so for example two transitions into "Released"
        // from different states both show "Released" and differ only by id.
        Transition transition = newTransitionBuilder(TRANSITION_ID, TRANSITION_LABEL)
                .setAttribute(TRANSITION_ID, item.getIdChecked())
                .setAttribute(TRANSITION_LABEL, toLabel).create();

        workflowBuilder.addStep(fromState, toState, transition);
    }
}
