/*
 * A person handle carries a single field, the person's id from PpmProPersonSchema, so handles
 * point to people without their other attributes.
 */
package com.selvovo.connector.planview.ppmpro.schema;

import com.google.common.collect.ImmutableList;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.artifact.DefinePersonHandleSchemaOperation;

import java.util.List;

/**
 * Contains the schema used for conveying {@link PersonHandle} instances.
 */
public class PpmProPersonHandleSchema extends DefinePersonHandleSchemaOperation {

    @SuppressWarnings({ "unchecked", "rawtypes" })
    @Override
    protected List<Field<?>> defineSchema() {
        // ImmutableList makes the returned schema unmodifiable by callers.
        return ImmutableList.<Field<?>> of(PpmProPersonSchema.ID);
    }

}
