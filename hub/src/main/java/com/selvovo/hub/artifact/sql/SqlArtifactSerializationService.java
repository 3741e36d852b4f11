/*
 * Converts artifacts to and from the compressed string form kept in SQL. Serialize runs the
 * ArtifactSerializer and then compresses its output, and deserialize reverses this by
 * decompressing before deserializing. A round trip therefore needs the same compression service on
 * both sides.
 */
package com.selvovo.hub.artifact.sql;

import com.google.common.base.Preconditions;
import com.selvovo.artifacts.Artifact;
import com.selvovo.artifacts.serialization.ArtifactSerializer;
import com.selvovo.hub.sql.serialization.StringCompressionService;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

@Component
public class SqlArtifactSerializationService {
    private final StringCompressionService compressionService;
    private final ArtifactSerializer delegate;

    @Inject
    public SqlArtifactSerializationService(StringCompressionService compressionService,
            ArtifactSerializer delegate) {
        // Null collaborators fail fast with a NullPointerException at construction.
        this.compressionService = Preconditions.checkNotNull(compressionService);
        this.delegate = Preconditions.checkNotNull(delegate);
    }

    public Artifact deserialize(String serializedArtifact) {
        return delegate.deserialize(compressionService.decompress(serializedArtifact));
    }

    public String serialize(Artifact artifact) {
        return compressionService.compress(delegate.serialize(artifact));
    }

}
