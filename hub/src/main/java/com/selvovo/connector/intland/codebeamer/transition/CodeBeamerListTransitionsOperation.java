/*
 * Lists the transitions available on the current item through the v1 REST client and turns each
 * one into a Transition. listTransitions first fetches lightweight references, then requests each
 * transition's detail, then builds a Transition. The fields of that Transition are the two fixed
 * id and label fields followed by fields derived from the transition's schema and the artifact's
 * type. One detail request is sent per reference, so an item with five transitions costs six
 * calls. The artifact argument is not used in any request path; it only supplies the type for the
 * schema.
 */
package com.selvovo.connector.intland.codebeamer.transition;

import com.google.common.base.Preconditions;
import com.selvovo.artifacts.Artifact;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.TransitionFields;
import com.selvovo.artifacts.spi.schema.Fields;
import com.selvovo.artifacts.spi.transition.ListArtifactTransitionsOperation;
import com.selvovo.artifacts.types.Transition;
import com.selvovo.artifacts.types.TransitionBuilder;
import com.selvovo.connector.intland.codebeamer.model.CodeBeamerObject;
import com.selvovo.connector.intland.codebeamer.model.CodeBeamerTransition;
import com.selvovo.connector.intland.codebeamer.rest.CodeBeamerV1RestClientProvider;
import com.selvovo.connector.intland.codebeamer.schema.CodeBeamerSchemaRetriever;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import javax.inject.Inject;

import org.eclipse.jdt.annotation.Nullable;

/**
 * CodeBeamer-specific operation to list transitions for an artifact.
 */
public class CodeBeamerListTransitionsOperation extends ListArtifactTransitionsOperation {

    /**
     * Shared, required, read-only field holding the transition id, which createTransition fills
     * from the definition URI.
     */
    private static final Field<String> TRANSITION_ID = Fields.newStringField().mapsTo(TransitionFields.ID)
            .required().readOnly().create();

    private static final Field<String> TRANSITION_LABEL = Fields.newStringField().mapsTo(TransitionFields.LABEL)
            .required().readOnly().create();

    @Inject
    private CodeBeamerV1RestClientProvider client;

    @Override
    protected @Nullable List<Transition> listTransitions(Artifact artifact) {
        final RestClient v1Client = client.getRestClient();
        // Returns only references; their URIs are followed one by one in getDetailedTransition.
        CodeBeamerObject[] transitions = v1Client.doGet("/item/{#$formattedid}/transitions", CodeBeamerObject[].class);
        return Arrays.stream(transitions)
                .map(t -> getDetailedTransition(v1Client, t))
                .map(t -> createTransition(t, artifact))
                .collect(Collectors.toList());
    }

    private CodeBeamerTransition getDetailedTransition(RestClient v1Client, CodeBeamerObject transitionReference) {
        // The reference URI is inserted unencoded after the item path, and the payload is the full
        // transition with its definition, schema and schema permissions.
        return v1Client.createGet("/item/{#$formattedid}{transitionUrl:unencoded}",
                transitionReference.getUri()).execute(CodeBeamerTransition.class).getPayload();
    }

    private Transition createTransition(CodeBeamerTransition codeBeamerTransition, Artifact currentArtifact) {
        CodeBeamerObject definition = codeBeamerTransition.getDefinition();
        // checkNotNull throws NullPointerException if the definition lacks a URI or a name, which
        // aborts the whole list and not just that transition.
        return newTransitionBuilder(codeBeamerTransition, currentArtifact)
                .setId(Preconditions.checkNotNull(definition.getUri()))
                .setLabel(Preconditions.checkNotNull(definition.getName()))
                .create();
    }

    private TransitionBuilder newTransitionBuilder(CodeBeamerTransition transition, Artifact artifact) {
        List<Field<?>> fields = new ArrayList<>();
        fields.add(TRANSITION_ID);
        fields.add(TRANSITION_LABEL);
        fields.addAll(getFieldsFromTransition((transition), artifact));
        return newTransitionBuilder(fields);
    }

    /**
     * A new retriever per transition maps that transition's schema and schema permissions to
     * fields, scoped by the artifact's type attribute.
     */
    private List<Field<?>> getFieldsFromTransition(CodeBeamerTransition transition, Artifact artifact) {
        return new CodeBeamerSchemaRetriever().retrieveFieldsForTransitionSchema(transition.getSchema(),
                transition.getSchemaPermissions(), artifact.getAttributeChecked(ArtifactFields.TYPE));
    }
}
