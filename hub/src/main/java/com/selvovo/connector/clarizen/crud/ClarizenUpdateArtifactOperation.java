/*
 * Pushes one artifact's changes to Clarizen in a fixed sequence. The converted field changes are
 * posted first, then worklog changes and new comments, then any parent or ancestor-program link
 * change. Last comes an optional blocking wait until the program is seen on the artifact. Each
 * step after the first runs only when the delta holds something for it, and all steps share the
 * injected REST client; the lock provider is passed only to the parent updater.
 */
package com.selvovo.connector.clarizen.crud;

import com.google.inject.Inject;
import com.selvovo.artifacts.ArtifactDelta;
import com.selvovo.artifacts.exceptions.ArtifactNotFoundException;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.spi.artifact.UpdateArtifactOperation;
import com.selvovo.artifacts.spi.conversion.Conversions;
import com.selvovo.connector.clarizen.ClarizenPositionUpdateLockProvider;
import com.selvovo.connector.clarizen.convert.ClarizenConversionUtility;
import com.selvovo.connector.clarizen.convert.values.ClarizenToWorkItemConverter;
import com.selvovo.connector.clarizen.model.ClarizenItem;
import com.selvovo.connector.clarizen.schema.ClarizenArtifactSchema;
import com.selvovo.connector.clarizen.schema.ClarizenFieldTemplates;

import java.util.List;

public class ClarizenUpdateArtifactOperation extends UpdateArtifactOperation {

    @Inject
    private ClarizenPositionUpdateLockProvider positionUpdateLock;
    @Inject
    private RestClient restClient;
    @Inject
    private Conversions conversions;

    protected void updateArtifact(ArtifactDelta delta) throws ArtifactNotFoundException {

        // apply the diff
        ClarizenItem workItem = new ClarizenToWorkItemConverter(conversions.forEntity(delta), delta).convert();

        // Only update if we have found some new information to commit
        boolean needsUpdate = !workItem.isEmpty();

        if (needsUpdate) {
            restClient.createPost("/data/objects/{#$type}/{#ExternalID}").execute(ClarizenItem.class, workItem);
        }

        // only types that report timesheets have the worklogs field
        if (delta.toArtifact().getSchema().hasField(ArtifactFields.WORKLOGS) && !delta.getWorklogsDelta().isEmpty()) {
            updateWorklogs(delta);
        }
        if (!delta.getCommentsDelta().getNewComments().isEmpty()) {
            updateComments(delta);
        }

        // Any number of changed fields that the utility classifies as parent or ancestor program
        // lead to a single parent update.
        if (isParentOrAncestorProgramLinkInDelta(delta)) {
            new ClarizenParentUpdater(restClient, positionUpdateLock).updateParent(delta);
        }
        // The wait comes after every write above, so it observes their combined result; the
        // condition is keyed by the artifact's external ID.
        if (new ClarizenShouldWaitForProgramToUpdateSupplier(delta, restClient).get()) {
            new ClarizenGuardedSuspender().await(new ClarizenProgramHasBeenSetOnArtifactCondition(
                    delta.toArtifact().getAttributeChecked(ClarizenFieldTemplates.EXTERNAL_ID), delta, restClient));
        }
    }

    private boolean isParentOrAncestorProgramLinkInDelta(ArtifactDelta artifactDelta) {
        return artifactDelta.getChangedFields().stream().<Boolean> anyMatch(ClarizenConversionUtility::isParentOrAncestorProgram);
    }

    private void updateWorklogs(ArtifactDelta delta) {
        new ClarizenWorklogUpdater(restClient, conversions).updateWorklogs(delta);
    }

    private void updateComments(ArtifactDelta delta) {
        List<ClarizenItem> commentItems = conversions.forEntity(delta.toArtifact())
                .convert(ClarizenArtifactSchema.COMMENTS, delta.getCommentsDelta().getNewComments())
                .toListOf(ClarizenItem.class);

        // Each comment is sent in its own POST, so if one request throws, the comments before it
        // have already been created.
        commentItems.forEach(this::createComment);
    }

    private void createComment(ClarizenItem commentItem) {
        restClient.createPost("/data/CreateDiscussion").execute(ClarizenItem.class, commentItem);
    }
}
