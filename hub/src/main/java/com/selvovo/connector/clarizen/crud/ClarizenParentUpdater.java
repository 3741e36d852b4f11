/*
 * Moves a work item under a new parent, or detaches it, through the moveWorkItem endpoint.
 * updateParent works out the target parent from the delta's artifact. It gets the position-update
 * lock provider's value before either move. A move is sent only when the parent has an external
 * ID, or when a parent field was cleared on a task or project. A failed move is rethrown after a
 * pause.
 */
package com.selvovo.connector.clarizen.crud;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Preconditions;
import com.selvovo.artifacts.Artifact;
import com.selvovo.artifacts.ArtifactDelta;
import com.selvovo.artifacts.ArtifactHandle;
import com.selvovo.artifacts.exceptions.ConnectorException;
import com.selvovo.artifacts.exceptions.ConnectorInterruptedException;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.schema.FieldTemplate;
import com.selvovo.artifacts.types.ContainerLink;
import com.selvovo.connector.clarizen.ClarizenPositionUpdateLockProvider;
import com.selvovo.connector.clarizen.convert.ClarizenConversionUtility;
import com.selvovo.connector.clarizen.convert.ClarizenTypeIdUtility;
import com.selvovo.connector.clarizen.model.ClarizenError;
import com.selvovo.connector.clarizen.model.ClarizenMoveWorkItemRequest;
import com.selvovo.connector.clarizen.model.ClarizenTypes;
import com.selvovo.connector.clarizen.schema.ClarizenFieldTemplates;

import org.eclipse.jdt.annotation.Nullable;

public class ClarizenParentUpdater {

    private final RestClient restClient;
    private final ClarizenPositionUpdateLockProvider positionUpdateLock;

    public ClarizenParentUpdater(RestClient restClient, ClarizenPositionUpdateLockProvider positionUpdateLock) {
        this.restClient = restClient;
        this.positionUpdateLock = positionUpdateLock;
    }

    public void updateParent(ArtifactDelta delta) {
        Artifact artifact = delta.toArtifact();
        ArtifactHandle parent = getParent(artifact);
        // Setting is checked before removing, and the removal check needs a null parent, so both
        // moves can never happen for one delta.
        if (needToSetNewParentLink(parent)) {
            positionUpdateLock.get();

            // The checkNotNull cannot fail here, because needToSetNewParentLink already proved the
            // parent is not null.
            updateParent(artifact, ClarizenTypeIdUtility.buildTypeId(Preconditions.checkNotNull(parent)));
        } else if (needToRemoveParentLink(parent, delta)) {
            positionUpdateLock.get();

            // An empty parent ID is what this code sends to detach the item from its parent.
            updateParent(artifact, "");
        }
    }

    @Nullable // can be null or @ArtifactHandle could be null or its EXTERNAL_ID could be null
    @VisibleForTesting
    static ArtifactHandle getParent(Artifact artifact) {
        ContainerLink parentLink = getParentLink(artifact);
        if (shouldUseAncestorProgram(parentLink, artifact)) {
            parentLink = artifact.getAttribute(ClarizenFieldTemplates.ANCESTOR_PROGRAM);
        }
        return parentLink != null ? parentLink.getTarget() : null;
    }

    @Nullable
    private static ContainerLink getParentLink(Artifact artifact) {
        if (schemaHasField(artifact, ClarizenFieldTemplates.PARENT_PROJECT_TASK_MILESTONE)) {
            return artifact.getAttribute(ClarizenFieldTemplates.PARENT_PROJECT_TASK_MILESTONE);
        } else {
            return null;
        }
    }

    private static boolean schemaHasField(Artifact artifact, FieldTemplate<ContainerLink> fieldTemplate) {
        return artifact.getSchema().hasField(fieldTemplate);
    }

    private static boolean shouldUseAncestorProgram(@Nullable ContainerLink parentLink, Artifact artifact) {
        return parentLink == null && ClarizenTypes.isProject(artifact)
                && schemaHasField(artifact, ClarizenFieldTemplates.ANCESTOR_PROGRAM);
    }

    /**
     * A parent handle without an external ID does not lead to a move, because no parent ID could
     * be sent for it.
     */
    private boolean needToSetNewParentLink(@Nullable ArtifactHandle parentHandle) {
        return parentHandle != null && parentHandle.getAttribute(ClarizenFieldTemplates.EXTERNAL_ID) != null;
    }

    /**
     * The request pairs the artifact's own type-based ID with the parent external ID, or with the
     * empty string to detach.
     */
    private void updateParent(Artifact artifact, String parentExternalId) {
        try {
            ClarizenMoveWorkItemRequest request = new ClarizenMoveWorkItemRequest(
                    ClarizenTypeIdUtility.buildTypeId(artifact), parentExternalId);

            restClient.doPost("/data/moveWorkItem", ClarizenError.class, request);
        } catch (ConnectorException connectorException) {
            // pause before rethrowing the failure
            try {
                // The 4000 ms pause happens before the original exception is rethrown unchanged,
                // so the caller sees the failure only after the delay.
                Thread.sleep(4000);
            } catch (InterruptedException interruptedException) {
                ConnectorInterruptedException.handleInterruptedException(interruptedException);
            }
            throw connectorException;
        }
    }

    /**
     * Removal needs all three of these: a parent or ancestor-program field changed and had a
     * non-null original value, no parent is resolved now, and the artifact is a task or a project.
     * For example, a task whose parent was cleared qualifies, but a task that never had a parent
     * does not.
     */
    private boolean needToRemoveParentLink(@Nullable ArtifactHandle parentHandle, ArtifactDelta delta) {
        return getParentOriginalValue(delta) != null && parentHandle == null
                && (ClarizenTypes.isTask(delta.toArtifact()) || ClarizenTypes.isProject(delta.toArtifact()));
    }

    @Nullable
    private static Object getParentOriginalValue(ArtifactDelta delta) {
        // findAny takes any one matching changed field. If both parent and ancestor-program
        // changed, which original value gets checked is not fixed.
        return delta.getChangedFields().stream().filter(ClarizenConversionUtility::isParentOrAncestorProgram)
                .findAny().map(delta::getChangedFieldOriginalValue).orElse(null);
    }
}
