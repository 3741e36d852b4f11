/*
 * Lists the workflow transitions available for an item by reading every page of the
 * transition-options endpoint. Each Jama transition becomes a framework Transition with a
 * required, read-only id and label. The transition whose id is "init", in any letter case, is
 * dropped. JamaRestPaginationStrategy supplies the first-page path and drives the client's paged
 * read of the rest.
 */
package com.selvovo.connector.jama.crud.rest;

import com.google.common.base.Preconditions;
import com.google.common.collect.Lists;
import com.selvovo.artifacts.Artifact;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.TransitionFields;
import com.selvovo.artifacts.spi.schema.Fields;
import com.selvovo.artifacts.spi.transition.ListArtifactTransitionsOperation;
import com.selvovo.artifacts.types.Transition;
import com.selvovo.connector.jama.model.rest.JamaPaginatedResponse;
import com.selvovo.connector.jama.model.rest.JamaRestTransition;
import com.selvovo.connector.jama.search.rest.JamaRestPaginationStrategy;

import java.util.List;
import java.util.function.Function;
import java.util.stream.Collectors;

import javax.inject.Inject;

public class JamaRestListTransitionsOperation extends ListArtifactTransitionsOperation {

    /**
     * Compared with the lowercased transition id, so "INIT" and "Init" are filtered out too.
     */
    private static final String UNSUPPORTED_TRANSITION = "init";

    /**
     * Both fields are required and read-only, so every built transition must carry an id and a
     * label.
     */
    private static final Field<String> TRANSITION_ID = Fields
            .newStringField().mapsTo(TransitionFields.ID).required().readOnly().create();

    private static final Field<String> TRANSITION_LABEL = Fields
            .newStringField().mapsTo(TransitionFields.LABEL).required().readOnly().create();

    @Inject
    private RestClient client;

    @Override
    protected List<Transition> listTransitions(Artifact input) {
        String pathForPagination = "{#base}/items/{#$id}/workflowtransitionoptions?include";
        JamaRestPaginationStrategy<JamaPaginatedResponse.JamaRestListTransitionsResponse> paginationStrategy = new JamaRestPaginationStrategy<>(pathForPagination);

        // The raw List cast is needed because doGetPaged is given an untyped extractor, and each
        // element is treated as a JamaRestTransition. Mapping runs before filtering, so a
        // transition with a null id or name fails in buildTransition even if it would have been
        // dropped as "init".
        return ((List<JamaRestTransition>) client.doGetPaged(paginationStrategy.getFirstPagePath(),
                                 JamaPaginatedResponse.JamaRestListTransitionsResponse.class,
                                 paginationStrategy,
                                 (Function<JamaPaginatedResponse.JamaRestListTransitionsResponse, List>) JamaPaginatedResponse::getPagedResults)).stream()
                                                                        .map(this::buildTransition)
                                                                        .filter(trans -> !trans.getId()
                                                                                               .toLowerCase()
                                                                                               .equals(UNSUPPORTED_TRANSITION))
                                                                        .collect(Collectors.toList());
    }

    private Transition buildTransition(JamaRestTransition transition) {
        // checkNotNull turns a missing id or transition name into a NullPointerException instead
        // of an incomplete Transition.
        return newTransitionBuilder(transitionFields()).setId(Preconditions.checkNotNull(transition.getId()))
                                                       .setLabel(Preconditions.checkNotNull(transition.getTransitionName()))
                                                       .create();
    }

    private List<Field<?>> transitionFields() {
        // A fresh list is built for each call, so no builder shares its field list with another.
        return Lists.<Field<?>> newArrayList(TRANSITION_ID, TRANSITION_LABEL);
    }

}
