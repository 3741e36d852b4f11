/*
 * Carries a stored Jama repository over to the current schema. migrate copies the legacy username,
 * then the legacy password, each only when the old schema has that field. It then fills in a
 * revision time zone when the old repository lacks one.
 */
package com.selvovo.connector.jama.migration;

import com.selvovo.artifacts.ArtifactRepository;
import com.selvovo.artifacts.MutableEntity;
import com.selvovo.artifacts.spi.migration.MigrateEntityOperation;
import com.selvovo.connector.jama.schema.JamaRepositorySchema;

import java.util.TimeZone;

public class JamaMigrateArtifactRepositoryOperation extends MigrateEntityOperation<ArtifactRepository> {

    @Override
    protected void migrate(final ArtifactRepository oldEntity, final MutableEntity migratedEntity) {
        migrateUsername(oldEntity, migratedEntity);
        migratePassword(oldEntity, migratedEntity);
        migrateRevisionTimezone(oldEntity, migratedEntity);
    }

    @SuppressWarnings("deprecation")
    private void migrateUsername(final ArtifactRepository oldEntity, final MutableEntity migratedEntity) {
        if (oldEntity.getSchema().hasField(JamaLegacyRepositorySchema.USERNAME)) {
            // The value is copied unchanged, whatever the old entity holds.
            final String previousUsername = oldEntity.getAttribute(JamaLegacyRepositorySchema.USERNAME);
            migratedEntity.setAttribute(JamaRepositorySchema.USERNAME, previousUsername);
        }
    }

    @SuppressWarnings("deprecation")
    private void migratePassword(final ArtifactRepository oldEntity, final MutableEntity migratedEntity) {
        if (oldEntity.getSchema().hasField(JamaLegacyRepositorySchema.PASSWORD)) {
            final String previousPassword = oldEntity.getAttribute(JamaLegacyRepositorySchema.PASSWORD);
            migratedEntity.setAttribute(JamaRepositorySchema.PASSWORD, previousPassword);
        }
    }

    private void migrateRevisionTimezone(final ArtifactRepository oldEntity, final MutableEntity migratedEntity) {
        // Repositories whose schema already has REVISION_TIMEZONE are left alone. Older ones get
        // the JVM's default zone id at the moment of migration, so the stored zone depends on the
        // host that runs it.
        if (!oldEntity.getSchema().hasField(JamaRepositorySchema.REVISION_TIMEZONE)) {
            final String timeZoneId = TimeZone.getDefault().getID();
            migratedEntity.setAttribute(JamaRepositorySchema.REVISION_TIMEZONE, timeZoneId);
        }
    }

}
