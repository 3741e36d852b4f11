/*
 * Defines the schema scope of Integrity artifacts by one TYPE field, a required value-with-label
 * field mapped to the artifact type.
 */
package com.selvovo.connector.ptc.integrity.schema;

import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.artifact.DefineArtifactSchemaScopeOperation;
import com.selvovo.artifacts.types.ValueWithLabel;

public class IntegrityArtifactSchemaScope extends DefineArtifactSchemaScopeOperation {

    public static final Field<ValueWithLabel> TYPE = IntegrityFieldBuilders.type().create();

}
