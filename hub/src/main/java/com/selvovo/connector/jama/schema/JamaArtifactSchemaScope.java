package com.selvovo.connector.jama.schema;

import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.artifact.DefineArtifactSchemaScopeOperation;
import com.selvovo.artifacts.spi.schema.Fields;
import com.selvovo.artifacts.types.ValueWithLabel;

/**
 * Defines artifact schema scope for Jama.
 * 
 */
public class JamaArtifactSchemaScope extends DefineArtifactSchemaScopeOperation {
	/**
	 * Project is picked first; the type field below declares a dependency on it.
	 */
	public static final Field<ValueWithLabel> PROJECT = Fields.newValueWithLabelField().mapsTo(ArtifactFields.PROJECT)
			.identity("$project").required().create();

	/**
	 * Artifact type. The field depends on project field, and the options are specific to the project picked.
	 */
	public static final Field<ValueWithLabel> TYPE = Fields.newValueWithLabelField().mapsTo(ArtifactFields.TYPE)
			.identity("$type").required().dependsOn(PROJECT).create();
}
