/*
 * Declares the type field of the artifact schema scope, built like the handle's type field but
 * without readOnly.
 */
package com.selvovo.connector.whitehat.sentinel.schema;

import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.artifact.DefineArtifactSchemaScopeOperation;
import com.selvovo.artifacts.types.ValueWithLabel;

public class SentinelArtifactSchemaScope extends DefineArtifactSchemaScopeOperation {

    public static final Field<ValueWithLabel> TYPE = SentinelFieldBuilders.type().create();
}
