/*
 * Wait condition that polls the service until a newly created artifact, looked up by its external
 * ID, reports a non-null Program value. Each poll runs a single-field entity query through
 * ClarizenItemRetriever. If the lookup finds no item, it throws ArtifactNotFoundException, which
 * propagates out of the poll rather than making it return false. The failure message names the
 * artifact and, when the delta has an ancestor program link, that program's external ID.
 */
package com.selvovo.connector.clarizen.crud;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableSet;
import com.selvovo.artifacts.Artifact;
import com.selvovo.artifacts.ArtifactDelta;
import com.selvovo.artifacts.ArtifactHandle;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.types.ContainerLink;
import com.selvovo.connector.clarizen.model.ClarizenItem;
import com.selvovo.connector.clarizen.model.query.ClarizenQueryRequest;
import com.selvovo.connector.clarizen.model.query.ClarizenQueryRequestBuilder;
import com.selvovo.connector.clarizen.schema.ClarizenFieldTemplates;

import org.eclipse.jdt.annotation.Nullable;

public class ClarizenProgramHasBeenSetOnArtifactCondition implements ClarizenSuspendCondition {

    private final String externalId;
    private final ArtifactDelta delta;
    private final RestClient client;

    public ClarizenProgramHasBeenSetOnArtifactCondition(String externalId, ArtifactDelta delta, RestClient client) {
        this.externalId = externalId;
        this.delta = delta;
        this.client = client;
    }

    @Override
    public boolean getAsBoolean() {
        // Only the Program field is selected, which keeps each repeated poll small. The entity
        // type comes from the delta's artifact.
        ClarizenItem item = ClarizenItemRetriever.getClarizenWorkItemChecked(client,
                queryRequest(delta.toArtifact(), "Program"));
        // Any non-null string counts as set, and the value is not compared with the delta's
        // ancestor program.
        return item.getAttributeAsString("Program") != null;
    }

    private ClarizenQueryRequest queryRequest(Artifact artifact, String field) {
        return new ClarizenQueryRequestBuilder().forEntityType(artifact).whereExternalIdEquals(externalId)
                .selectFields(ImmutableSet.of(field)).create();
    }

    @Override
    public String failureMessage() {
        // String.format renders a null ancestor program ID as the text null.
        return String.format("Gave up waiting for artifact %s to be under ancestor program %s.",
                externalId, getAncestorProgramExternalId());
    }

    @Nullable
    private String getAncestorProgramExternalId() {
        ContainerLink ancestorProgram = delta.toArtifact().getAttribute(ClarizenFieldTemplates.ANCESTOR_PROGRAM);
        if (ancestorProgram != null) {
            // When an ancestor program link exists, its target must not be null, and the target's
            // external ID is read with the checked getter.
            ArtifactHandle target = Preconditions.checkNotNull(ancestorProgram.getTarget());
            return target.getAttributeChecked(ClarizenFieldTemplates.EXTERNAL_ID);
        }
        return null;
    }
}
