/*
 * Builds a tracker's workflow from the v3 API: one GET fetches all tracker transitions, and the
 * transition schema is retrieved once. Each transition becomes a workflow step from its source
 * status to its target status. Every transition built shares the same field list, which holds the
 * schema fields followed by the fixed id and label fields. Each transition also carries its target
 * status and the scope's project and type, so the status can later be read from the transition
 * itself.
 */
package com.selvovo.connector.intland.codebeamer.transition.v3;

import com.google.common.base.Preconditions;
import com.selvovo.artifacts.ArtifactSchemaScope;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.TransitionFields;
import com.selvovo.artifacts.spi.repository.RepositoryStateProvider;
import com.selvovo.artifacts.spi.schema.Fields;
import com.selvovo.artifacts.spi.transition.RetrieveArtifactWorkflowOperation;
import com.selvovo.artifacts.types.ArtifactState;
import com.selvovo.artifacts.types.ArtifactWorkflow;
import com.selvovo.artifacts.types.ArtifactWorkflowBuilder;
import com.selvovo.artifacts.types.Transition;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.intland.codebeamer.model.v3.CodeBeamerV3Transition;
import com.selvovo.connector.intland.codebeamer.schema.v3.CodeBeamerV3SchemaRetriever;

import java.util.Arrays;
import java.util.List;

import javax.inject.Inject;

public class CodeBeamerV3RetrieveArtifactWorkflowOperation extends RetrieveArtifactWorkflowOperation {

    @Inject
    private RestClient client;

    @Inject
    private RepositoryStateProvider repositoryStateProvider;

    private static final Field<String> TRANSITION_ID = Fields.newStringField().mapsTo(TransitionFields.ID).required()
            .readOnly().create();

    private static final Field<String> TRANSITION_LABEL = Fields.newStringField()
            .mapsTo(TransitionFields.LABEL)
            .required().readOnly().create();

    /**
     * Used only to key the from and to states; it is not added to the shared transition field
     * list.
     */
    private static final Field<ValueWithLabel> STATUS_FIELD = Fields.newValueWithLabelField()
            .mapsTo(ArtifactFields.STATUS).required().readOnly().create();

    @Override
    protected ArtifactWorkflow retrieveWorkflow(ArtifactSchemaScope scope) {
        ArtifactWorkflowBuilder workflowBuilder = newArtifactWorkflowBuilder();
        List<CodeBeamerV3Transition> steps = getSteps();
        List<Field<?>> fields = getTransitionSchema(scope);
        // An empty transitions array yields a workflow with no steps.
        steps.stream().forEach(
                step -> addWorkflowStep(step, fields, scope, workflowBuilder));
        return workflowBuilder.create();
    }

    private List<CodeBeamerV3Transition> getSteps() {
        return Arrays.asList(client.doGet("/trackers/{#$tracker}/transitions", CodeBeamerV3Transition[].class));
    }

    private List<Field<?>> getTransitionSchema(ArtifactSchemaScope scope) {
        List<Field<?>> fields = new CodeBeamerV3SchemaRetriever(client).retrieveFields(scope,
                CodeBeamerV3SchemaRetriever.CodeBeamerV3SchemaType.TRANSITION_SCHEMA, repositoryStateProvider);
        // Appended after the schema fields so that id and label are declared whatever the schema
        // returns.
        fields.add(TRANSITION_ID);
        fields.add(TRANSITION_LABEL);
        return fields;
    }

    private void addWorkflowStep(CodeBeamerV3Transition step, List<Field<?>> fields,
            ArtifactSchemaScope scope, ArtifactWorkflowBuilder workflowBuilder) {
        // The from and to states share STATUS_FIELD and differ only in the status value with its
        // label.
        ArtifactState fromState = newArtifactState(Preconditions.checkNotNull(STATUS_FIELD),
                step.getFromStatus().toValueWithLabel());
        ArtifactState toState = newArtifactState(Preconditions.checkNotNull(STATUS_FIELD),
                step.getToStatus().toValueWithLabel());
        // The target status set here is the value that CodeBeamerV3PerformTransitionOperation
        // converts from ArtifactFields.STATUS of the transition it performs.
        Transition transition = newTransitionBuilder(fields)
                .setAttribute(TRANSITION_ID, step.getId())
                .setAttribute(TRANSITION_LABEL, step.getName())
                .setAttribute(ArtifactFields.STATUS, step.getToStatus().toValueWithLabel())
                .setAttribute(ArtifactFields.PROJECT, scope.getAttributeChecked(ArtifactFields.PROJECT))
                .setAttribute(ArtifactFields.TYPE, scope.getAttributeChecked(ArtifactFields.TYPE))
                .create();
        workflowBuilder.addStep(fromState, toState, transition);
    }
}
