/*
 * Classifies an imported artifact's revision against the revision stored for the same handle and
 * integration. The result is UNORDERED when the imported revision is not ordered or the two
 * revisions have different classes. It is NEWER when the imported revision compares greater or
 * nothing is stored, and OLDER otherwise.
 */
package com.selvovo.internal.hub.state.transfer.imports;

import com.google.common.base.Preconditions;
import com.selvovo.artifacts.Artifact;
import com.selvovo.artifacts.ArtifactHandle;
import com.selvovo.artifacts.schema.StandardFields;
import com.selvovo.artifacts.types.Revision;
import com.selvovo.hub.artifact.ArtifactStorageService;
import com.selvovo.hub.artifact.StoredArtifact;
import com.selvovo.hub.integration.Integration;

import java.util.Optional;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

@Component
class StoredArtifactRevisionComparisonService {

    public enum RevisionComparison {
        UNORDERED, OLDER, NEWER
    };

    private final ArtifactStorageService artifactStorageService;

    @Inject
    public StoredArtifactRevisionComparisonService(ArtifactStorageService artifactStorageService) {
        this.artifactStorageService = Preconditions.checkNotNull(artifactStorageService);
    }

    /**
     * All three arguments are required, and a null throws NullPointerException before any lookup.
     */
    public RevisionComparison compareToStoredArtifact(Integration integration, Artifact artifact,
            ArtifactHandle handle) {
        Preconditions.checkNotNull(integration);
        Preconditions.checkNotNull(artifact);
        Preconditions.checkNotNull(handle);

        Revision importedRevision = artifact.getAttributeChecked(StandardFields.REVISION, Revision.class);
        if (!importedRevision.isOrdered()) {
            return RevisionComparison.UNORDERED;
        }
        // An empty storage lookup gives NEWER. So does a stored entity whose revision attribute is
        // null, because Optional.map turns a null result into empty.
        return retrieveRevision(integration, handle).map((storedRevision) -> {
            // Checked before compareTo, so compareTo only ever sees two revisions of the same
            // concrete class.
            if (!importedRevision.getClass().equals(storedRevision.getClass())) {
                return RevisionComparison.UNORDERED;
            }

            // Ties are OLDER, not NEWER. For example, if compareTo returns 0 for two equal
            // revisions, the result is OLDER; if it returns 1, the result is NEWER.
            if (importedRevision.compareTo(storedRevision) > 0) {
                return RevisionComparison.NEWER;
            } else {
                return RevisionComparison.OLDER;
            }
        }).orElse(RevisionComparison.NEWER);

    }

    private Optional<Revision> retrieveRevision(Integration integration, ArtifactHandle handle) {
        return artifactStorageService.retrieveArtifact(integration, handle).map(
                StoredArtifact::getEntity).map((e) -> e.getAttribute(StandardFields.REVISION, Revision.class));
    }

}
