/*
 * Migrates a stored artifact handle by setting the type attribute of the migrated entity to the
 * Ticket type with its label. The old handle is never read, so every handle ends up with the same
 * type.
 */
package com.selvovo.connector.zendesk.schema.migration;

import com.selvovo.artifacts.ArtifactHandle;
import com.selvovo.artifacts.MutableEntity;
import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.spi.migration.MigrateEntityOperation;
import com.selvovo.connector.zendesk.options.ZendeskType;

public class ZendeskMigrateArtifactHandleOperation extends MigrateEntityOperation<ArtifactHandle> {
    /**
     * Sets only TYPE and nothing else on the migrated entity.
     */
    @Override
    protected void migrate(ArtifactHandle oldEntity, MutableEntity migratedEntity) {
        // Every migrated artifact handle is treated as a Ticket.
        migratedEntity.setAttribute(ArtifactFields.TYPE, ZendeskType.Ticket.toValueWithLabel());

    }
}
