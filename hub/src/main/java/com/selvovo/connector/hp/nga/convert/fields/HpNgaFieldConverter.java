/*
 * Base type for per-kind converters. canConvert picks the fields a converter handles, and
 * createFieldBuilder builds one or returns null to drop it.
 */
package com.selvovo.connector.hp.nga.convert.fields;

import com.selvovo.artifacts.spi.schema.FieldBuilder;
import com.selvovo.artifacts.spi.schema.ManagedFields;
import com.selvovo.connector.hp.nga.model.HpNgaSchemaField;

import java.util.List;

import org.eclipse.jdt.annotation.Nullable;

/**
 * This is the abstract base class for converters of {@link HpNgaSchemaField}.
 */
public abstract class HpNgaFieldConverter {

    /**
     * The test is on the owning entity's name, so it is true for every field of a run_step entity,
     * not for one field.
     */
    protected boolean isTestRunStepField(HpNgaSchemaField schemaField){
        return "run_step".equals(schemaField.getEntityName());
    }

    abstract boolean canConvert(HpNgaSchemaField schemaField);

    /**
     * Returning null removes the field from the schema, and the caller then skips property
     * conversion.
     */
    @Nullable
    abstract FieldBuilder<?, ?> createFieldBuilder(ManagedFields managedFields, HpNgaSchemaField schemaField, boolean isCreation, List<String> entitiesWithNameField);

}
