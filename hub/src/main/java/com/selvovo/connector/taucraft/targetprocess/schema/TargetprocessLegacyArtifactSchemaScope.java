/*
 * Legacy schema scope with two fields: a writable, required TYPE, and a required PROJECT mapped to
 * the legacy project template that depends on TYPE, so TYPE is declared first.
 */
package com.selvovo.connector.taucraft.targetprocess.schema;

import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.artifact.DefineArtifactSchemaScopeOperation;
import com.selvovo.artifacts.spi.schema.Fields;
import com.selvovo.artifacts.types.ValueWithLabel;

public class TargetprocessLegacyArtifactSchemaScope extends DefineArtifactSchemaScopeOperation {
	public static final Field<ValueWithLabel> TYPE = TargetprocessFieldBuilders.newType().create();

	public static final Field<ValueWithLabel> PROJECT = Fields.newValueWithLabelField()
			.mapsTo(TargetprocessFieldTemplates.LEGACY_PROJECT_TEMPLATE).required().dependsOn(TYPE).create();
}
