/*
 * Tells whether a Clarizen artifact has reached the target state of a transition, and serves as
 * the wait condition after a state change is posted. Each getAsBoolean call runs a fresh query
 * that selects only the State field of the item matching the handle's external id. It then
 * compares the external-id part of that state with the transition id. No result is kept between
 * calls. failureMessage supplies the text used when the wait gives up.
 */
package com.selvovo.connector.clarizen.transition;

import com.google.common.collect.ImmutableSet;
import com.selvovo.artifacts.ArtifactHandle;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.types.TransitionDelta;
import com.selvovo.connector.clarizen.convert.ClarizenTypeIdUtility;
import com.selvovo.connector.clarizen.crud.ClarizenItemRetriever;
import com.selvovo.connector.clarizen.crud.ClarizenSuspendCondition;
import com.selvovo.connector.clarizen.model.ClarizenItem;
import com.selvovo.connector.clarizen.model.query.ClarizenQueryRequest;
import com.selvovo.connector.clarizen.model.query.ClarizenQueryRequestBuilder;
import com.selvovo.connector.clarizen.schema.ClarizenArtifactHandleSchema;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ClarizenTransitionHasOccurredCondition implements ClarizenSuspendCondition {
    private static final Logger LOGGER = LoggerFactory.getLogger(ClarizenTransitionHasOccurredCondition.class);
    private final ArtifactHandle artifactHandle;
    private final TransitionDelta transitionDelta;
    private final RestClient restClient;

    public ClarizenTransitionHasOccurredCondition(ArtifactHandle artifactHandle, TransitionDelta transitionDelta,
            RestClient restClient) {
        this.artifactHandle = artifactHandle;
        this.transitionDelta = transitionDelta;
        this.restClient = restClient;
    }

    @Override
    public boolean getAsBoolean() {
        ClarizenItem clarizenWorkItem = ClarizenItemRetriever.getClarizenWorkItemChecked(restClient, queryRequest());
        String state = clarizenWorkItem.getIdFromMapAttribute("State");
        // A missing state counts as not yet transitioned rather than as an error, so the caller
        // keeps waiting; only a warning with the external id is logged.
        if (state == null) {
            LOGGER.warn("Could not retrieve state for artifact {}",
                    artifactHandle.getAttributeChecked(ClarizenArtifactHandleSchema.EXTERNAL_ID));
            return false;
        }
        // State holds a typed id; only its external-id part is compared, which matches the status
        // option ids used as transition ids.
        String artifactState = ClarizenTypeIdUtility.getExternalId(state);
        // Exact, case-sensitive string equality; any other state returns false.
        return transitionDelta.toTransition().getId().equals(artifactState);
    }

    /**
     * Limits the query to the one field checked, looked up by the handle's entity type and
     * external id.
     */
    private ClarizenQueryRequest queryRequest() {
        return new ClarizenQueryRequestBuilder().forEntityType(artifactHandle)
                .whereExternalIdEquals(artifactHandle.getAttributeChecked(ClarizenArtifactHandleSchema.EXTERNAL_ID))
                .selectFields(ImmutableSet.of("State")).create();
    }

    @Override
    public String failureMessage() {
        return String.format("Gave up waiting for artifact %s to transition to %s.",
                this.artifactHandle.getAttributeChecked(ClarizenArtifactHandleSchema.EXTERNAL_ID),
                this.transitionDelta.toTransition().getId());
    }
}
