package com.selvovo.connector.hp.ppm.migration;

import com.selvovo.artifacts.ArtifactSchemaScope;
import com.selvovo.artifacts.MutableEntity;
import com.selvovo.artifacts.spi.ArtifactOptions;
import com.selvovo.artifacts.spi.ArtifactOptionsProvider;
import com.selvovo.artifacts.spi.migration.MigrateEntityOperation;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.hp.ppm.schema.HpPpmArtifactSchemaScope;

import javax.inject.Inject;

/**
 * Migrate an existing {@link ArtifactSchemaScope} to the corresponding value in the {@link HpPpmArtifactSchemaScope}.
 */
public class HpPpmMigrateArtifactSchemaScopeOperation extends MigrateEntityOperation<ArtifactSchemaScope> {

    @Inject
    private ArtifactOptionsProvider optionsProvider;

    /**
     * Rebuilds the type with a label from the current options, keeping only the old ID; a missing
     * old type fails in getAttributeChecked.
     */
    @Override
    protected void migrate(ArtifactSchemaScope oldEntity, MutableEntity migratedEntity) {
        // copy its type field. We can't trust that its label is correct, so we look up the actual label
        ValueWithLabel oldType = oldEntity.getAttributeChecked(HpPpmArtifactSchemaScope.TYPE);

        ArtifactOptions options = optionsProvider.getOptions(migratedEntity, HpPpmArtifactSchemaScope.TYPE);
        // getOrCreateById still yields a value when the ID is no longer offered, so an unknown ID
        // does not stop the migration.
        ValueWithLabel newType = options.getOrCreateById(oldType.getId());
        migratedEntity.setAttribute(HpPpmArtifactSchemaScope.TYPE, newType);
    }

}
