/*
 * Builds artifact links to Tosca objects in one fixed workspace: each create call assembles a
 * fresh handle from the connector and repository handle, sets the workspace and the object's
 * unique id on it, and wraps the handle in a link.
 */
package com.selvovo.connector.tricentis.tosca.convert.values;

import com.selvovo.artifacts.ArtifactConnector;
import com.selvovo.artifacts.ArtifactHandle;
import com.selvovo.artifacts.ArtifactHandleBuilder;
import com.selvovo.artifacts.ArtifactRepositoryHandle;
import com.selvovo.artifacts.types.ArtifactLink;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.tricentis.tosca.schema.ToscaArtifactHandleSchema;

class ToscaArtifactLinkBuilder {

    private final ArtifactConnector connector;
    private final ArtifactRepositoryHandle repositoryHandle;
    private final String workspaceName;

    ToscaArtifactLinkBuilder(ArtifactConnector connector, ArtifactRepositoryHandle repositoryHandle, String workspaceName) {
        this.connector = connector;
        this.repositoryHandle = repositoryHandle;
        this.workspaceName = workspaceName;
    }

    /**
     * One builder can serve many ids; nothing is cached between calls.
     */
    ArtifactLink create(String id) {
        ArtifactHandleBuilder builder = ArtifactHandle.builder(connector, repositoryHandle);
        // The workspace name is stored as a labelled value, while the id is a plain string.
        builder.setAttribute(ToscaArtifactHandleSchema.WORKSPACE, ValueWithLabel.create(workspaceName));
        builder.setAttribute(ToscaArtifactHandleSchema.UNIQUE_ID, id);
        ArtifactHandle artifactHandle = builder.create();
        return ArtifactLink.create(artifactHandle);
    }
}
