/*
 * The schema scope is chosen by one type field whose values carry labels, built from the shared
 * builders.
 */
package com.selvovo.connector.sparxsystems.procloudserver.schema;

import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.artifact.DefineArtifactSchemaScopeOperation;
import com.selvovo.artifacts.types.ValueWithLabel;

public class ProCloudServerArtifactSchemaScope extends DefineArtifactSchemaScopeOperation {

	public static final Field<ValueWithLabel> TYPE = ProCloudServerFieldBuilders.type().create();

}
