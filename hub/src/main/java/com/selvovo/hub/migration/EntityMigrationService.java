package com.selvovo.hub.migration;

import com.selvovo.artifacts.ArtifactHandle;
import com.selvovo.artifacts.ArtifactRepository;
import com.selvovo.artifacts.Entity;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.types.ArtifactLink;
import com.selvovo.artifacts.types.ContainerLink;
import com.selvovo.hub.context.HubContext;
import com.selvovo.hub.error.ApplicationError;
import com.selvovo.hub.repository.artifact.ArtifactHandleWithSummary;

import java.util.Optional;

/**
 * Given an entity object from a previous hub version, returns an entity that is compatible with the current hub.
 *
 * Implementations must be thread safe.
 *
 */
public interface EntityMigrationService {

    /**
     * @return A migrated repository, or Optional.empty() if no migration was necessary.
     */
    Optional<ArtifactRepository> migrateRepository(ArtifactRepository repository);

    /**
     * @return A migrated handle, or Optional.empty() if no migration was necessary.
     */
    Optional<ArtifactHandle> migrateArtifactHandle(ArtifactHandle handle);

    /**
     * @return A migrated handle with summary, or Optional.empty() if no migration was necessary.
     */
    Optional<ArtifactHandleWithSummary> migrateArtifactHandleWithSummary(ArtifactHandleWithSummary handle);

    /**
     * @param repository This is used just for logging, it's not necessary to compute the migrated type.
     * @param entity This is used just for logging, it's not necessary to compute the migrated type.
     * @return A migrated container link, or Optional.empty() if no migration was necessary.
     */
    Optional<ContainerLink> migrateContainerLink(ArtifactRepository repository, Entity entity, Field<?> field,
            ContainerLink link);

    /**
     * @param entity This is used just for logging, it's not necessary to compute the migrated type.
     * @return A migrated artifact link, or Optional.empty() if no migration was necessary.
     */
    Optional<ArtifactLink> migrateArtifactLink(Entity entity, Field<?> field, ArtifactLink link);

    /**
     * @return A migrated artifact link, or Optional.empty() if no migration was necessary.
     */
    Optional<ArtifactLink> migrateArtifactLink(ArtifactLink link);

    /**
     * Same contract as the other methods here: Optional.empty() means the context needed no
     * migration.
     */
    Optional<HubContext> migrateHubContext(HubContext context);

    /**
     * Same contract as the other methods here: Optional.empty() means the error needed no
     * migration.
     */
    Optional<ApplicationError> migrateApplicationError(ApplicationError applicationError);
}
