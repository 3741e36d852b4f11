/*
 * Migrates a stored Planview artifact repository by filling in a default worklog submission
 * status. migrate sets the status to ENTERED only when both helper checks agree: the migrated
 * schema defines the status field and it is still empty, and the old entity did not already hold a
 * non-empty status in that field.
 */
package com.selvovo.connector.planview.migration;

import com.selvovo.artifacts.ArtifactRepository;
import com.selvovo.artifacts.MutableEntity;
import com.selvovo.artifacts.spi.migration.MigrateEntityOperation;
import com.selvovo.connector.planview.options.PlanviewListWorklogSubmissionStatuses;
import com.selvovo.connector.planview.schema.PlanviewRepositorySchema;

public class PlanviewMigrateArtifactRepositoryOperation extends MigrateEntityOperation<ArtifactRepository> {

    @Override
    protected void migrate(ArtifactRepository oldEntity, MutableEntity migratedEntity) {
        // migrate worklog status to a new default of ENTERED if the migrated schema has time reporting
        // AND the old entity did not have a time reporting status
        if (migratedEntityNeedsTimeReportingStatus(migratedEntity) && !oldEntityHasMigratedStatus(oldEntity)) {
            // For example, an old repository whose schema lacked the field ends up with ENTERED,
            // while one that already had a status keeps what the framework carried over.
            migratedEntity.setAttribute(PlanviewRepositorySchema.WORKLOG_SUBMISSION_STATUS,
                    PlanviewListWorklogSubmissionStatuses.ENTERED);
        }
    }

    /**
     * Checks the field exists in the new schema before testing emptiness, and rejects entities
     * that already hold a value so it is not overwritten.
     */
    private boolean migratedEntityNeedsTimeReportingStatus(MutableEntity migratedEntity) {
        return migratedEntity.getSchema().hasField(PlanviewRepositorySchema.WORKLOG_SUBMISSION_STATUS)
                && migratedEntity.isAttributeEmpty(PlanviewRepositorySchema.WORKLOG_SUBMISSION_STATUS);
    }

    /**
     * True only when the old schema defines the field and its value is non-empty; an old schema
     * without the field counts as having no status.
     */
    private boolean oldEntityHasMigratedStatus(ArtifactRepository oldEntity) {
        return oldEntity.getSchema().hasField(PlanviewRepositorySchema.WORKLOG_SUBMISSION_STATUS)
                && !oldEntity.isAttributeEmpty(PlanviewRepositorySchema.WORKLOG_SUBMISSION_STATUS);
    }

}
