/*
 * Creates a work item from an artifact delta and returns a handle carrying the new item's type and
 * external ID. The delta is converted into an item, wrapped with the artifact type's ID, and
 * posted to the upsert endpoint. A request failing with ClarizenRetryableException is repeated
 * once after a pause. When the wait supplier reports true, creation then blocks until the new item
 * has a program set, or until the suspender gives up.
 */
package com.selvovo.connector.clarizen.crud;

import com.google.common.base.Preconditions;
import com.google.inject.Inject;
import com.selvovo.artifacts.ArtifactDelta;
import com.selvovo.artifacts.ArtifactHandle;
import com.selvovo.artifacts.exceptions.ConnectorInterruptedException;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.spi.artifact.CreateArtifactOperation;
import com.selvovo.artifacts.spi.conversion.Conversions;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.clarizen.convert.values.ClarizenToWorkItemConverter;
import com.selvovo.connector.clarizen.model.ClarizenItem;
import com.selvovo.connector.clarizen.model.ClarizenUpsertItem;
import com.selvovo.connector.clarizen.rest.ClarizenRetryableException;
import com.selvovo.connector.clarizen.schema.ClarizenArtifactHandleSchema;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ClarizenCreateArtifactOperation extends CreateArtifactOperation {

    @Inject
    private RestClient restClient;
    @Inject
    private Conversions conversions;

    private static final Logger LOGGER = LoggerFactory.getLogger(ClarizenCreateArtifactOperation.class);

    @Override
    @SuppressWarnings("null")
    protected ArtifactHandle createArtifact(ArtifactDelta delta) {
        // The artifact type is read with the checked getter, and its ID is what the upsert wrapper
        // is built with.
        ValueWithLabel artifactType = delta.toArtifact().getAttributeChecked(ArtifactFields.TYPE);
        String id = artifactType.getId();
        ClarizenItem entity = new ClarizenToWorkItemConverter(conversions.forEntity(delta), delta).convert();
        // Only the returned item is used from here on, because the external ID exists only after
        // the item has been created.
        ClarizenItem createdItem = create(new ClarizenUpsertItem(entity, id));
        // A created item without an external ID fails here, so no handle is ever built without
        // one.
        String externalId = Preconditions.checkNotNull(createdItem.getExternalId(),
                "External ID of the created work item should not be null");

        ClarizenShouldWaitForProgramToUpdateSupplier waitForProgramToUpdate = new ClarizenShouldWaitForProgramToUpdateSupplier(
                delta, restClient);
        // The suspender returns false on timeout and only logs a warning, so when waiting runs out
        // the handle is still returned.
        if (waitForProgramToUpdate.get()) {
            new ClarizenGuardedSuspender().await(new ClarizenProgramHasBeenSetOnArtifactCondition(externalId, delta,
                    restClient));
        }

        return toHandle(delta, externalId);

    }

    /**
     * Posts the upsert at most twice. A ClarizenRetryableException on the first attempt leads to a
     * 5000 ms pause and one more identical request. Any exception from that second request, or any
     * other exception from the first, goes to the caller.
     */
    private ClarizenItem create(ClarizenUpsertItem upsertItem) {
        ClarizenItem payload;
        try {
            payload = restClient.createPost("/data/upsert").execute(ClarizenItem.class, upsertItem).getPayload();
        } catch (ClarizenRetryableException e) {
            LOGGER.debug("Create request resulted in a temporary error, attempting to retry request.", e);
            try {
                Thread.sleep(5000);
            } catch (InterruptedException interruptedException) {
                ConnectorInterruptedException.handleInterruptedException(interruptedException);
            }
            payload = restClient.createPost("/data/upsert").execute(ClarizenItem.class, upsertItem).getPayload();
        }
        return payload;
    }

    /**
     * The handle carries the same type attribute that the create request used, plus the external
     * ID the service assigned.
     */
    private ArtifactHandle toHandle(ArtifactDelta delta, String newId) {
        return newHandleBuilder()
                .setAttribute(ClarizenArtifactHandleSchema.TYPE,
                        delta.toArtifact().getAttributeChecked(ArtifactFields.TYPE))
                .setAttribute(ClarizenArtifactHandleSchema.EXTERNAL_ID, newId)
                .create();
    }
}
