package com.selvovo.connector.hp.ppm.migration;

import com.selvovo.artifacts.MutableEntity;
import com.selvovo.artifacts.SearchDefinition;
import com.selvovo.artifacts.spi.ArtifactOptions;
import com.selvovo.artifacts.spi.ArtifactOptionsProvider;
import com.selvovo.artifacts.spi.migration.MigrateEntityOperation;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.hp.ppm.schema.HpPpmFields;

import javax.inject.Inject;

public class HpPpmMigrateProjectTypeSearchDefinitionOperation extends MigrateEntityOperation<SearchDefinition> {

    @Inject
    private ArtifactOptionsProvider optionsProvider;

    @Override
    protected void migrate(SearchDefinition oldEntity, MutableEntity migratedEntity) {
        // copy its type field. We can't trust that its label is correct, so we look up the actual label
        ValueWithLabel oldType = oldEntity.getAttributeChecked(HpPpmFields.SEARCH_TYPE);

        // Returns before any option lookup, so a type with a supertype keeps the value it already
        // had.
        if (oldType.hasProperty("Supertype")) {
            // types with a supertype are left unchanged
            return;
        }

        ArtifactOptions options = optionsProvider.getOptions(migratedEntity, HpPpmFields.SEARCH_TYPE);
        // Only the ID is carried over; the label comes from the current search type options.
        ValueWithLabel newType = options.getOrCreateById(oldType.getId());
        migratedEntity.setAttribute(HpPpmFields.SEARCH_TYPE, newType);
    }

}
