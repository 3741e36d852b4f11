/*
 * Keeps a mapping from each original artifact handle to its migrated handle, looked up by the
 * original handle and cleared all at once.
 */
package com.selvovo.hub.migration;

import com.selvovo.artifacts.ArtifactHandle;
import com.selvovo.hub.exceptions.DuplicateEntityException;

import java.util.Optional;

public interface MigrationArtifactHandlesStorageService {

    void store(ArtifactHandle handle, ArtifactHandle migratedHandle) throws DuplicateEntityException;

    Optional<ArtifactHandle> retrieve(ArtifactHandle handle);

    void deleteAll();
}
