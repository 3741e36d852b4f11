/*
 * Sends an artifact change to Pivotal Tracker. The delta is turned into an artifact to read its
 * type. A task is updated with one PUT to the task path under its parent story. Any other type
 * gets a PUT to a type-specific path, followed by posting the delta's new comments. That PUT is
 * skipped when comments are the only changed field. Both paths share the injected REST client and
 * a conversion built from the delta.
 */
package com.selvovo.connector.pivotal.tracker.crud;

import com.selvovo.artifacts.Artifact;
import com.selvovo.artifacts.ArtifactDelta;
import com.selvovo.artifacts.exceptions.ArtifactNotFoundException;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.spi.artifact.UpdateArtifactOperation;
import com.selvovo.artifacts.spi.conversion.Conversions;
import com.selvovo.artifacts.spi.conversion.ToModelValueConversion;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.pivotal.tracker.model.PivotalArtifactModificationResponse;
import com.selvovo.connector.pivotal.tracker.model.PivotalComment;
import com.selvovo.connector.pivotal.tracker.model.PivotalNonTaskArtifact;
import com.selvovo.connector.pivotal.tracker.model.PivotalTask;
import com.selvovo.connector.pivotal.tracker.schema.PivotalFields;
import com.selvovo.connector.pivotal.tracker.search.PivotalListFullTypeOptionsOperation;

import java.util.List;

import javax.inject.Inject;

public class PivotalUpdateArtifactOperation extends UpdateArtifactOperation {

    @Inject
    private RestClient restClient;

    @Inject
    private Conversions conversions;

    @Override
    protected void updateArtifact(ArtifactDelta artifactDelta) throws ArtifactNotFoundException {
        Artifact artifact = artifactDelta.toArtifact();

        ValueWithLabel type = artifact.getAttributeChecked(PivotalFields.TYPE);
        ToModelValueConversion conversion = conversions.forEntity(artifactDelta);

        // Types are compared by their ID against the task option's ID. The comment-posting step
        // sits only in the else branch, so it runs only for non-task types.
        if (type.getId().equals(PivotalListFullTypeOptionsOperation.TASK_TYPE.getId())) {
            updateTaskArtifact(conversion);
        } else {
            // Examples: changed fields {COMMENTS} skip the PUT and only post comments. {COMMENTS,
            // SUMMARY} do the PUT and then post comments. {SUMMARY} only does the PUT.
            if (!onlyCommentsUpdated(artifactDelta)) {
                updateNonTaskArtifact(artifactDelta, conversion);
            }
            // Comments are posted after the artifact PUT. Only the new comments in the delta's
            // comment changes are built and sent.
            if (artifactDelta.getChangedFields().contains(PivotalFields.COMMENTS)) {
                PivotalCommentCreator commentCreator = new PivotalCommentCreator(conversions, restClient);
                List<PivotalComment> pivotalComments = commentCreator
                        .buildPivotalComments(artifactDelta.getCommentsDelta().getNewComments());
                commentCreator.postNewComments(pivotalComments);
            }
        }
    }

    private void updateTaskArtifact(ToModelValueConversion conversion) {
        PivotalTask pivotalTask = PivotalTaskBuilder.buildPivotalTask(conversion);
        // The path placeholders for project, parent story and handle ID are passed to the client
        // unresolved, together with the task body.
        restClient.doPut("/projects/{#$project}/stories/{#$parentStoryId}/tasks/{#$handleId}",
                PivotalArtifactModificationResponse.class, pivotalTask);
    }

    private void updateNonTaskArtifact(ArtifactDelta artifactDelta, ToModelValueConversion conversion) {
        PivotalNonTaskArtifact pivotalArtifact = PivotalArtifactBuilder.buildArtifact(artifactDelta, conversion);
        // The path includes a type placeholder, so one call covers every non-task type.
        restClient.doPut("/projects/{#$project}/{#type}/{#$handleId}", PivotalArtifactModificationResponse.class,
                pivotalArtifact);

    }

    /**
     * If the only changed field is comments, we don't want to call an update endpoint.
     */
    private boolean onlyCommentsUpdated(ArtifactDelta artifactDelta) {
        // An empty set of changed fields gives size 0 and returns false, so a delta with no
        // changes still issues the PUT.
        return artifactDelta.getChangedFields().size() == 1
                && artifactDelta.getChangedFields().contains(PivotalFields.COMMENTS);
    }

}
