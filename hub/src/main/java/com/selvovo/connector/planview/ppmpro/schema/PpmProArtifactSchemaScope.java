package com.selvovo.connector.planview.ppmpro.schema;

import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.artifact.DefineArtifactSchemaScopeOperation;
import com.selvovo.artifacts.types.ValueWithLabel;

/**
 * Defines the scope for acquiring the Artifact Schema.
 */
public class PpmProArtifactSchemaScope extends DefineArtifactSchemaScopeOperation {

    /**
     * The type attributes as returned from PpmProArtifactAvailableTypes
     */
    public static final Field<ValueWithLabel> TYPE = PpmProFieldBuilders.type().create();
}
