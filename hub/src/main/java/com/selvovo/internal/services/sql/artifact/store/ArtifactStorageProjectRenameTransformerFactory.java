/*
 * Spring component that binds the shared LogicalArtifactChangeApplier to one ArtifactHandleChange
 * per call, giving a rename transformer for that change.
 */
package com.selvovo.internal.services.sql.artifact.store;

import com.selvovo.hub.repository.artifact.change.ArtifactHandleChange;
import com.selvovo.services.artifact.LogicalArtifactChangeApplier;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

@Component
public class ArtifactStorageProjectRenameTransformerFactory {

    private final LogicalArtifactChangeApplier logicalArtifactChangeApplier;

    @Inject
    public ArtifactStorageProjectRenameTransformerFactory(LogicalArtifactChangeApplier logicalArtifactChangeApplier) {
        this.logicalArtifactChangeApplier = logicalArtifactChangeApplier;
    }

    /**
     * The transformer's constructor is package-private, so code outside this package can get
     * instances only through this method.
     */
    public ArtifactStorageProjectRenameTransformer create(ArtifactHandleChange artifactHandleChange) {
        return new ArtifactStorageProjectRenameTransformer(logicalArtifactChangeApplier, artifactHandleChange);
    }
}
