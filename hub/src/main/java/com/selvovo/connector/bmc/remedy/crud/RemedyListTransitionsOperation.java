/*
 * Lists the status changes available for an artifact. Every status option other than the current
 * one becomes a transition, and all of them share one field schema. That schema is the one
 * RemedySchemaBuilder builds, followed by RemedyTransitionFields. Artifacts whose schema has no
 * status field get an empty list. The operation is used only when the RemedyUseSoapApi condition
 * holds.
 */
package com.selvovo.connector.bmc.remedy.crud;

import com.google.common.collect.ImmutableList;
import com.selvovo.artifacts.Artifact;
import com.selvovo.artifacts.ArtifactService;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.Options;
import com.selvovo.artifacts.spi.conditional.ConditionalOperation;
import com.selvovo.artifacts.spi.transition.ListArtifactTransitionsOperation;
import com.selvovo.artifacts.types.Transition;
import com.selvovo.artifacts.types.TransitionBuilder;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.bmc.remedy.RemedyUseSoapApi;
import com.selvovo.connector.bmc.remedy.schema.RemedyTransitionFields;
import com.selvovo.connector.bmc.remedy.schema.convert.RemedySchemaBuilder;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import javax.inject.Inject;

@ConditionalOperation(RemedyUseSoapApi.class)
public class RemedyListTransitionsOperation extends ListArtifactTransitionsOperation {

    @Inject
    private ArtifactService service;

    @Inject
    private RestClient client;

    @Override
    protected List<Transition> listTransitions(Artifact input) {
        if (input.getSchema().hasField(ArtifactFields.STATUS)) {
            return getTransitions(input, input.getSchema().getFieldChecked(ArtifactFields.STATUS));
        }

        // Without a status field there is nothing to move between, so an immutable empty list is
        // returned.
        return ImmutableList.of();
    }

    private List<Transition> getTransitions(Artifact input, Field<ValueWithLabel> status) {
        Options options = service.listOptions(input, status);
        List<Field<?>> transitionSchema = getTransitionSchema(input);

        // Only the current status is filtered out, using equals. For example, options Assigned, In
        // Progress and Resolved with a current status of In Progress give two transitions, each
        // taking its ID and label from the option.
        return options.stream().filter(
                statusOption -> !input.getAttributeChecked(status).equals(statusOption)).map(
                option -> createTransition(transitionSchema, option)).collect(Collectors.<Transition> toList());
    }

    /**
     * Built once per listing and shared by every transition. The connector's own transition fields
     * come after the built fields.
     */
    private List<Field<?>> getTransitionSchema(Artifact input) {
        // Build up the schema from the champion
        List<Field<?>> schema = new RemedySchemaBuilder(client, service.getRepository(), input).buildTransitionSchema();

        // We have some fields we'll want to add on that the champion doesn't know about
        List<Field<?>> transitionFields = new ArrayList<>();
        transitionFields.addAll(schema);
        transitionFields.addAll(RemedyTransitionFields.getAll());
        return transitionFields;
    }

    private Transition createTransition(List<Field<?>> transitionFields, ValueWithLabel option) {
        TransitionBuilder builder = newTransitionBuilder(transitionFields);
        builder.setId(option.getId());
        builder.setLabel(option.getLabel());
        return builder.create();
    }
}
