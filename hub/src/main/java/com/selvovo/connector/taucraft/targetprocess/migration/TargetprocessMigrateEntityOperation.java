/*
 * Base migration operation for Targetprocess entities that adds one shared step: filling the new
 * schema's Process field from the old project value. Subclasses implement migrate and call
 * migrateProcessField from it. The step needs the injected options provider to turn the process id
 * into a value of the new field.
 */
package com.selvovo.connector.taucraft.targetprocess.migration;

import com.google.common.base.Preconditions;
import com.selvovo.artifacts.Entity;
import com.selvovo.artifacts.MutableEntity;
import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.ArtifactOptionsProvider;
import com.selvovo.artifacts.spi.migration.MigrateEntityOperation;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.taucraft.targetprocess.schema.TargetprocessFieldTemplates;

import javax.inject.Inject;

/**
 * Examine a Targetprocess schema and migrate.
 * <p>
 * Extend when the Process field needs to be migrated.
 */
@SuppressWarnings("restriction")
abstract class TargetprocessMigrateEntityOperation<T extends Entity> extends MigrateEntityOperation<T> {

    /**
     * Injected, and must be set before any migrate step runs, because each step that remaps a
     * value asks it for the new field's options.
     */
    @Inject
    protected ArtifactOptionsProvider optionsProvider;

    /**
     * Compute value for the process field if one exists
     */
    @SuppressWarnings("unchecked")
    protected void migrateProcessField(T oldEntity, MutableEntity migratedEntity) {
        Field<ValueWithLabel> newProcessField = migratedEntity.getSchema().getField(
                TargetprocessFieldTemplates.PROCESS);
        if (newProcessField != null) {
            Field<ValueWithLabel> oldProjectField = Preconditions.checkNotNull(
                    oldEntity.getSchema().getField(ArtifactFields.PROJECT),
                    "Migration expects source schema to contain the project field.");

            // The process id comes from the old project value's ProcessId property, not from any
            // Process field in the old schema.
            String processId = oldEntity.getAttributeChecked(oldProjectField)
                    .getProperty("ProcessId");
            ValueWithLabel processAsValueWithLabel = optionsProvider.getOptions(migratedEntity, newProcessField)
                    .getOrCreateById(processId);

            migratedEntity.setAttribute(newProcessField, processAsValueWithLabel);
        }
    }

}
