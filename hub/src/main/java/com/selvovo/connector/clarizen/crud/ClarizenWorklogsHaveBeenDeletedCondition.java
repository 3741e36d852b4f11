/*
 * Suspend condition that reports whether Clarizen has registered worklog deletions on an artifact.
 * When the delta removes no worklogs it is true at once. Otherwise each check queries the
 * artifact's last-modified value and converts it into a revision on a fresh working copy. It is
 * true only once that revision differs from the one the artifact carried before the update.
 */
package com.selvovo.connector.clarizen.crud;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableSet;
import com.selvovo.artifacts.Artifact;
import com.selvovo.artifacts.ArtifactDelta;
import com.selvovo.artifacts.ArtifactWorkingCopy;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.spi.conversion.Conversions;
import com.selvovo.artifacts.types.Revision;
import com.selvovo.connector.clarizen.model.ClarizenItem;
import com.selvovo.connector.clarizen.model.query.ClarizenQueryRequest;
import com.selvovo.connector.clarizen.model.query.ClarizenQueryRequestBuilder;
import com.selvovo.connector.clarizen.schema.ClarizenFields;

import java.util.Objects;

public class ClarizenWorklogsHaveBeenDeletedCondition implements ClarizenSuspendCondition {
    private final String externalId;
    private final ArtifactDelta delta;
    private final Conversions conversions;
    private final RestClient client;

    public ClarizenWorklogsHaveBeenDeletedCondition(String externalId, ArtifactDelta delta, Conversions conversions,
            RestClient client) {
        this.externalId = externalId;
        this.delta = delta;
        this.conversions = conversions;
        this.client = client;
    }

    @Override
    public boolean getAsBoolean() {
        if (deletingWorkLogs()) {
            Artifact artifact = delta.toArtifact();
            ClarizenItem item = ClarizenItemRetriever.getClarizenWorkItemChecked(client,
                    queryRequest(artifact, ClarizenFields.LAST_MODIFIED.getIdentity()));
            // A missing last-modified value throws a NullPointerException here rather than
            // counting as unchanged.
            String updatedRevisionString = Preconditions.checkNotNull(
                    item.getAttributeAsString(ClarizenFields.LAST_MODIFIED.getIdentity()));

            // The conversion writes into a new working copy rather than the artifact, whose
            // REVISION is read next as the old value.
            Revision updatedRevision = getUpdatedRevision(artifact.createWorkingCopy(), updatedRevisionString);
            Revision oldRevision = artifact.getAttributeChecked(ClarizenFields.REVISION);

            // Any difference between the two revisions counts as done, not only a newer value.
            return !Objects.equals(oldRevision, updatedRevision);
        }
        return true;
    }

    private boolean deletingWorkLogs() {
        return !delta.getWorklogsDelta().getRemovedValues().isEmpty();
    }

    private Revision getUpdatedRevision(ArtifactWorkingCopy workingCopy, String updated) {
        conversions.forEntity(workingCopy).convert(updated).applyTo(ClarizenFields.REVISION);
        return workingCopy.getAttributeChecked(ClarizenFields.REVISION);
    }

    private ClarizenQueryRequest queryRequest(Artifact artifact, String field) {
        // Only the last-modified field is requested, for the item whose external ID matches.
        return new ClarizenQueryRequestBuilder().forEntityType(artifact).whereExternalIdEquals(externalId)
                .selectFields(ImmutableSet.of(field)).create();
    }

    @Override
    public String failureMessage() {
        return String.format("Gave up waiting for artifact %s revision field to be updated due to deleted worklogs.",
                externalId);
    }

}
