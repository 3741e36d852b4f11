/*
 * Declares the artifact schema scope for legacy Integrity settings, whose single field is a
 * required Type built from the shared legacy type builder.
 */
package com.selvovo.connector.ptc.integrity.migration;

import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.artifact.DefineArtifactSchemaScopeOperation;
import com.selvovo.artifacts.types.ValueWithLabel;

public class IntegrityLegacyArtifactSchemaScope extends DefineArtifactSchemaScopeOperation {
	public static final Field<ValueWithLabel> TYPE = IntegrityLegacyFields.type().required().create();
}
