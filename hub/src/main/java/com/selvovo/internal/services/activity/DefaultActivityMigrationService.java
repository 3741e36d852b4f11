/*
 * Migrates an activity's source context, error and artifact changes through the entity and
 * artifact-change migration services, and returns a rebuilt activity only when at least one of the
 * three changed.
 */
package com.selvovo.internal.services.activity;

import static com.google.common.base.Preconditions.checkNotNull;

import com.selvovo.hub.activity.Activity;
import com.selvovo.hub.artifactevent.ArtifactChange;
import com.selvovo.hub.context.HubContext;
import com.selvovo.hub.error.ApplicationError;
import com.selvovo.hub.migration.EntityMigrationService;
import com.selvovo.services.activity.ActivityMigrationService;
import com.selvovo.services.artifact.event.ArtifactChangesMigrationService;

import java.util.List;
import java.util.Optional;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

@Component
class DefaultActivityMigrationService implements ActivityMigrationService {
    private final EntityMigrationService migrationService;
    private final ArtifactChangesMigrationService artifactChangesMigrationService;

    @Inject
    DefaultActivityMigrationService(final EntityMigrationService migrationService,
            final ArtifactChangesMigrationService artifactChangesMigrationService) {
        this.migrationService = checkNotNull(migrationService);
        this.artifactChangesMigrationService = checkNotNull(artifactChangesMigrationService);
    }

    @Override
    public Optional<Activity> migrate(Activity activity) {
        checkNotNull(activity, "Must provide an activity");
        final Optional<HubContext> migratedSourceContext = migrationService.migrateHubContext(activity
                .getSourceContext());
        // Each migration call returns an empty Optional when it has nothing to migrate; an
        // activity with no error skips error migration through flatMap.
        final Optional<ApplicationError> migratedError = activity.getError().flatMap(
                e -> migrationService.migrateApplicationError(e));
        final Optional<List<ArtifactChange>> migratedArtifactChanges = artifactChangesMigrationService.migrate(activity
                .getArtifactChanges());
        // If any part changed, the migrated parts replace the originals and every other field is
        // copied as is. For example, a migrated error alone yields a copy with the new error and
        // the old context and changes.
        if (migratedSourceContext.isPresent() || migratedError.isPresent() || migratedArtifactChanges.isPresent()) {
            final HubContext context = migratedSourceContext.orElse(activity.getSourceContext());
            // Both sides are Optionals, so the ternary keeps an original empty error empty when no
            // migration happened.
            final Optional<ApplicationError> error = migratedError.isPresent() ? migratedError : activity.getError();
            final List<ArtifactChange> changes = migratedArtifactChanges.orElse(activity.getArtifactChanges());
            return Optional.of(Activity.create(activity.getIntegrationId(), activity.getId(), context, error,
                    activity.getScheduleTime(), activity.getProcessingCount(), activity.getCreationTime(),
                    activity.getState(), activity.getIntegrationStyle(), activity.getArchival(),
                    activity.isCancelled(), changes, activity.getEventType(), activity.getLastAttempt()));
        }
        // Empty means none of the three parts needed migration.
        return Optional.empty();
    }
}
