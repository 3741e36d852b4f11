/*
 * Declares the attributes carried on an artifact handle: the entity type and the formatted id,
 * both read-only, so a handle identifies an artifact but cannot change it.
 */
package com.selvovo.connector.planview.ppmpro.schema;

import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.DefineArtifactHandleSchemaOperation;
import com.selvovo.artifacts.types.ValueWithLabel;

/**
 * Defines the schema for use in an artifact handles' attributes.
 */
public class PpmProArtifactHandleSchema extends DefineArtifactHandleSchemaOperation {

    public static final Field<ValueWithLabel> TYPE = PpmProFieldBuilders.type().readOnly().create();

    public static final Field<String> FORMATTED_ID = PpmProFieldBuilders.formattedId().readOnly().create();

}
