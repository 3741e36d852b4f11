/*
 * Declares the legacy Tosca artifact schema scope, made of a required workspace and a required
 * type, both values with labels. The type is declared as depending on the workspace and maps to
 * the legacy type template.
 */
package com.selvovo.connector.tricentis.tosca.migration;

import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.artifact.DefineArtifactSchemaScopeOperation;
import com.selvovo.artifacts.spi.schema.Fields;
import com.selvovo.artifacts.types.ValueWithLabel;

public class ToscaLegacyArtifactSchemaScope extends DefineArtifactSchemaScopeOperation {

	public static final Field<ValueWithLabel> WORKSPACE = Fields.newValueWithLabelField()
			.mapsTo(ToscaLegacyFieldTemplates.WORKSPACE).required().create();

	public static final Field<ValueWithLabel> TYPE = Fields.newValueWithLabelField()
			.mapsTo(ToscaLegacyFieldTemplates.TYPE).dependsOn(WORKSPACE).required().create();
}
