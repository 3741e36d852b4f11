/*
 * Migrates a saved search definition by setting its type attribute to the Ticket type with label,
 * whatever type it held before.
 */
package com.selvovo.connector.zendesk.schema.migration;

import com.selvovo.artifacts.MutableEntity;
import com.selvovo.artifacts.SearchDefinition;
import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.spi.migration.MigrateEntityOperation;
import com.selvovo.connector.zendesk.options.ZendeskType;

import org.eclipse.jdt.annotation.NonNull;

/**
 * Uses the same type value as the handle and schema scope migrations.
 */
public class ZendeskMigrateSearchDefinitionOperation extends MigrateEntityOperation<SearchDefinition> {
    /**
     * Only TYPE is written, and the old definition is not read.
     */
    @Override
    protected void migrate(@NonNull SearchDefinition oldEntity, @NonNull MutableEntity migratedEntity) {
        // Every migrated search definition is treated as a Ticket search.
        migratedEntity.setAttribute(ArtifactFields.TYPE, ZendeskType.Ticket.toValueWithLabel());
    }
}
