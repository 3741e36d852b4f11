/*
 * Migrates a stored artifact schema scope by writing the Ticket type, with its label, into the
 * type attribute of the migrated entity. Nothing from the old scope is consulted.
 */
package com.selvovo.connector.zendesk.schema.migration;

import com.selvovo.artifacts.ArtifactSchemaScope;
import com.selvovo.artifacts.MutableEntity;
import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.spi.migration.MigrateEntityOperation;
import com.selvovo.connector.zendesk.options.ZendeskType;

import org.eclipse.jdt.annotation.NonNull;

/**
 * Counterpart of the handle and search definition migrations, so all three migrated entities agree
 * on one type.
 */
public class ZendeskMigrateArtifactSchemaScopeOperation extends MigrateEntityOperation<ArtifactSchemaScope> {
    /**
     * The old entity is ignored, and TYPE is the only attribute set here.
     */
    @Override
    protected void migrate(@NonNull ArtifactSchemaScope oldEntity, @NonNull MutableEntity migratedEntity) {
        // Every migrated artifact schema scope is treated as a Ticket.
        migratedEntity.setAttribute(ArtifactFields.TYPE, ZendeskType.Ticket.toValueWithLabel());

    }
}
