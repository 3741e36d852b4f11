/*
 * Spring component that pairs each artifact handle change with the shared key serializer to build
 * a handle changer.
 */
package com.selvovo.internal.hub.artifact.sql;

import com.selvovo.hub.artifact.sql.ArtifactHandleKeySerializer;
import com.selvovo.hub.repository.artifact.change.ArtifactHandleChange;

import org.springframework.stereotype.Component;

@Component
class SqlArtifactReferenceHandleChangerFactory {
    private final ArtifactHandleKeySerializer handleKeySerializer;

    public SqlArtifactReferenceHandleChangerFactory(ArtifactHandleKeySerializer handleKeySerializer) {
        this.handleKeySerializer = handleKeySerializer;
    }

    /**
     * Each call returns a new changer, and only the change differs between them.
     */
    public SqlArtifactReferenceHandleChanger create(ArtifactHandleChange artifactHandleChange) {
        return new SqlArtifactReferenceHandleChanger(artifactHandleChange, handleKeySerializer);
    }
}
