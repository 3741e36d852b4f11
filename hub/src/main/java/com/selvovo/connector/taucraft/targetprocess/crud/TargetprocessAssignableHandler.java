/*
 * Turns an artifact delta into a Targetprocess write: the serializer builds a payload from the
 * changed fields, a task being created gets its parent's project added, and the payload is posted
 * to the path derived from the artifact. A not-found error from the post is rethrown unchanged
 * only when its message names the ID in the payload, while any other not-found error is reported
 * as a missing linked artifact. One handler holds the client, the conversions and the creation
 * flag for all its calls.
 */
package com.selvovo.connector.taucraft.targetprocess.crud;

import com.google.common.annotations.VisibleForTesting;
import com.selvovo.artifacts.Artifact;
import com.selvovo.artifacts.ArtifactDelta;
import com.selvovo.artifacts.exceptions.ArtifactNotFoundException;
import com.selvovo.artifacts.exceptions.LinkedArtifactNotFoundException;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.spi.conversion.Conversions;
import com.selvovo.connector.taucraft.targetprocess.TargetprocessUtils;
import com.selvovo.connector.taucraft.targetprocess.model.TargetprocessAssignableEntity;
import com.selvovo.connector.taucraft.targetprocess.model.TargetprocessType;
import com.selvovo.connector.taucraft.targetprocess.schema.TargetprocessArtifactHandleSchema;
import com.selvovo.connector.taucraft.targetprocess.schema.TargetprocessFields;

import java.util.Map;

/**
 * Sends creates and updates of assignable entities; isCreation decides whether a task gets its
 * parent's project.
 */
class TargetprocessAssignableHandler {

    private final RestClient client;
    private final Conversions conversions;
    private final boolean isCreation;

    /**
     * The creation flag is fixed for each handler, so a handler made for updates never adds a
     * project, even for tasks.
     */
    TargetprocessAssignableHandler(RestClient client,
                                          Conversions conversions, boolean isCreation) {
        this.client = client;
        this.conversions = conversions;
        this.isCreation = isCreation;
    }

    TargetprocessAssignableEntity postAssignableEntity(ArtifactDelta artifactDelta) {
        // The project is added after the serializer has built the map, so it replaces any entry
        // the serializer put under the same key.
        Map<String, Object> payload = new TargetprocessArtifactSerializer(artifactDelta, conversions.forEntity(artifactDelta)).build();
        Artifact artifact = artifactDelta.toArtifact();
        addProjectToTaskPayload(payload, artifact);
        String artifactPath = TargetprocessUtils.toArtifactPath(artifact);
        return postAssignableEntity(artifactPath, payload);
    }

    @VisibleForTesting
    void addProjectToTaskPayload(Map<String, Object> payload, Artifact artifact) {
        // When a task is created, the project is copied from its parent, so the artifact must have
        // a type and a parent link, or getAttributeChecked fails.
        if (isCreation && TargetprocessType.TASK.equals(TargetprocessType.getTypeByName(artifact.getAttributeChecked(ArtifactFields.TYPE).getLabel()))) {
            Long parentArtifactId = artifact.getAttributeChecked(ArtifactFields.PARENT_ARTIFACT).getTarget().getAttribute(TargetprocessArtifactHandleSchema.ID);
            try {
                // The parent is fetched as an assignable with only its project's ID included, and
                // a missing parent is reported as a missing linked artifact.
                var parentArtifact = client.createGet("/Assignables/{id}?format=json&include=[Project[Id]]", parentArtifactId).execute(TargetprocessAssignableEntity.class).getPayload();
                @SuppressWarnings("unchecked")
                Map<String, String> project = (Map<String, String>) parentArtifact.getAttribute("Project");
                payload.put(ArtifactFields.PROJECT.getLabel(), project);
            } catch (ArtifactNotFoundException e) {
                throw new LinkedArtifactNotFoundException(e.getMessage(), e);
            }
        }
    }

    private TargetprocessAssignableEntity postAssignableEntity(String path, Map<String, Object> payload) {
        try {
            return client.createPost("/{path}?resultFormat=json&verbose=1", path).execute(TargetprocessAssignableEntity.class,
                    payload).getPayload();
        } catch (ArtifactNotFoundException e) {
            // An update whose own entity is gone keeps the plain not-found error. For example,
            // with ID 42 in the payload, a message containing "with id 42 could not be found" is
            // rethrown unchanged, while any other not-found error, such as for a missing link
            // target, becomes a linked-artifact error.
            if (isEntityWithIdNotFoundException(e, payload)) {
                throw e;
            }
            throw new LinkedArtifactNotFoundException(e.getMessage(), e);
        }
    }

    /**
     * Matches on the server's message text. On a create there is no ID, so the text checked for is
     * "with id null could not be found".
     */
    private static boolean isEntityWithIdNotFoundException(ArtifactNotFoundException e, Map<String, Object> payload) {
        Object id = payload.get(TargetprocessFields.ID.getIdentity());
        return e.getMessage().contains("with id " + id + " could not be found");
    }
}
