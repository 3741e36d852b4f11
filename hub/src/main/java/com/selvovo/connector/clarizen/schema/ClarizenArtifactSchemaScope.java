/*
 * Declares the scope's only field, the required synthetic "$type" field, which stays writable here
 * unlike the read-only type fields of the artifact schemas.
 */
package com.selvovo.connector.clarizen.schema;

import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.artifact.DefineArtifactSchemaScopeOperation;
import com.selvovo.artifacts.types.ValueWithLabel;

public class ClarizenArtifactSchemaScope extends DefineArtifactSchemaScopeOperation {

	public static final Field<ValueWithLabel> TYPE = ClarizenFieldBuilders.type().create();

}
