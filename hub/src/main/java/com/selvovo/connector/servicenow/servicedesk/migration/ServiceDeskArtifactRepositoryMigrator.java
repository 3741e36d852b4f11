/*
 * Migration step for artifact repositories: when the migrated entity's schema defines the
 * enable-comments field and that attribute is still empty, it is set to the comments-enabled
 * option, so existing repositories get a value where none was stored.
 */
package com.selvovo.connector.servicenow.servicedesk.migration;

import com.selvovo.artifacts.ArtifactRepository;
import com.selvovo.artifacts.MutableEntity;
import com.selvovo.artifacts.spi.migration.MigrateEntityOperation;
import com.selvovo.connector.servicenow.servicedesk.options.ServiceDeskEnableCommentOptionsOperation;
import com.selvovo.connector.servicenow.servicedesk.schema.ServiceDeskRepositorySchema;

public class ServiceDeskArtifactRepositoryMigrator extends MigrateEntityOperation<ArtifactRepository> {

    @Override
    protected void migrate(ArtifactRepository oldEntity, MutableEntity migratedEntity) {
        // The schema check comes first, so the attribute is touched only on schemas that define
        // it. A value that is already set is kept, so running the migration again changes nothing.
        if (migratedEntity.getSchema().hasField(ServiceDeskRepositorySchema.ENABLE_COMMENTS_FIELD)) {
            if (migratedEntity.isAttributeEmpty(ServiceDeskRepositorySchema.ENABLE_COMMENTS_FIELD)) {
                migratedEntity.setAttribute(ServiceDeskRepositorySchema.ENABLE_COMMENTS_FIELD,
                        ServiceDeskEnableCommentOptionsOperation.COMMENTS_ENABLED);
            }
        }
    }
}
