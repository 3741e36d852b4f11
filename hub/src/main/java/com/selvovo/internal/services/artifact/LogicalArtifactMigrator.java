package com.selvovo.internal.services.artifact;

import static com.google.common.base.Preconditions.checkNotNull;
import static com.google.common.base.Preconditions.checkState;
import static com.selvovo.artifacts.schema.FieldPredicates.emptyAttributes;
import static com.selvovo.artifacts.schema.FieldPredicates.not;
import static com.selvovo.artifacts.schema.FieldPredicates.ofType;

import com.selvovo.artifacts.ArtifactRepositoryHandle;
import com.selvovo.artifacts.Entity;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.FieldIterable;
import com.selvovo.artifacts.types.ArtifactLink;
import com.selvovo.hub.artifactmodel.LogicalArtifact;
import com.selvovo.hub.artifactmodel.LogicalArtifactWorkingCopy;
import com.selvovo.hub.migration.EntityMigrationService;

import java.util.Optional;
import java.util.function.Supplier;
import java.util.stream.Collectors;

/**
 * Handles migrating {@link ArtifactLink}s to the current repository aliases in a logical artifact.
 */
class LogicalArtifactMigrator {

    /**
     * Both the schema's single-value and multi-value artifact link fields are checked, since ofType
     * also matches a field by its component type.
     */
    static boolean requiresMigration(LogicalArtifact logicalArtifact) {
        return logicalArtifact.getSchema().getFields().stream().anyMatch(ofType(ArtifactLink.class));
    }

    private final LogicalArtifactWorkingCopy workingCopy;

    private final EntityMigrationService migrationService;

    private final Optional<Supplier<? extends Entity>> scopeSupplier;

    private boolean migrated;

    private final Optional<ArtifactRepositoryHandle> repositoryHandle;

    public LogicalArtifactMigrator(EntityMigrationService migrationService, LogicalArtifact logicalArtifact,
            Optional<ArtifactRepositoryHandle> repositoryHandle, Optional<Supplier<? extends Entity>> scopeSupplier) {
        this.migrationService = checkNotNull(migrationService);
        this.repositoryHandle = checkNotNull(repositoryHandle);
        this.scopeSupplier = checkNotNull(scopeSupplier);
        this.workingCopy = checkNotNull(logicalArtifact).createWorkingCopy();
        // The repository handle and the scope supplier must be given together or not at all,
        // because a scoped migration compares link targets against the handle.
        checkState((repositoryHandle.isPresent() && scopeSupplier.isPresent())
                || (!repositoryHandle.isPresent() && !scopeSupplier.isPresent()));
    }

    /**
     * Attempts to migrate any artifact links in the artifact. Returns {@code Optional.empty()} if none have been
     * migrated.
     * 
     * @return the migrated artifact, or empty if the artifact wasn't migrated
     */
    public Optional<LogicalArtifact> migrate() {
        // Each instance migrates at most once; a second call after links were migrated fails this
        // check.
        checkState(!migrated);

        // migrate all the non-empty artifact links
        FieldIterable.from(workingCopy)
                .type(ArtifactLink.class)
                .filter(not(emptyAttributes(workingCopy)))
                .fields()
                .forEach(field -> workingCopy.setAttribute(field, migrateArtifactLink(field,
                        workingCopy.getAttributeChecked(field))));

        // migrate all the non-empty artifact links in multi-value artifact link fields
        FieldIterable.from(workingCopy)
                .componentType(ArtifactLink.class)
                .filter(not(emptyAttributes(workingCopy)))
                .fields()
                .forEach(
                        field -> workingCopy.setAttribute(field,
                                workingCopy.getAttributeChecked(field).stream()
                                        .map(link -> migrateArtifactLink(field, link)).collect(Collectors.toList())));

        // The flag is set only when the service returned a replacement for at least one link, so
        // an artifact whose links all came back unchanged yields empty.
        return migrated ? Optional.of(workingCopy.toLogicalArtifact()) : Optional.empty();
    }

    private ArtifactLink migrateArtifactLink(Field<?> field, ArtifactLink link) {
        Optional<ArtifactLink> migratedLink = migrateArtifactLinkWithService(field, link);
        if (migratedLink.isPresent()) {
            // Any single replaced link marks the whole artifact as migrated, including links
            // inside multi-value fields.
            migrated = true;
            return migratedLink.get();
        } else {
            return link;
        }
    }

    /**
     * Attempts to migrate the given {@link ArtifactLink}, if it's already pointed to the current repository or if it's
     * external it will defer to the {@link #migrationService}.
     * 
     * @return the updated {@link ArtifactLink} or {@code Optional.empty()} if its already been migrated
     */
    Optional<ArtifactLink> migrateArtifactLinkWithService(Field<?> field, ArtifactLink originalLink) {
        ArtifactLink link = originalLink;
        // Scoped migration applies only to links that carry attributes; a link with an empty
        // schema goes straight to the unscoped service call.
        if (scopeSupplier.isPresent() && !link.getSchema().getFields().isEmpty()) {
            // do not allow attribution if the artifact link will be local and have an alias that points to an artifact
            // from a different repository.
            if (link.getTarget().getRepositoryHandle().equals(repositoryHandle.get())) {
                // The scope entity is fetched from the supplier on each call, not once when the
                // migrator is built.
                return migrationService.migrateArtifactLink(scopeSupplier.get().get(), field, link);
            } else {
                // other repository - strip any attributes to force migration
                link = ArtifactLink.create(link.getTarget());
            }
        }
        // Reached for unscoped migrators, attribute-free links, and links to other repositories
        // stripped to their bare target.
        return migrationService.migrateArtifactLink(link);
    }
}
