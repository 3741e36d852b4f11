/*
 * Declares the scope of the artifact schema as one required type field that maps to the standard
 * artifact type.
 */
package com.selvovo.connector.aras.innovator.schema;

import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.artifact.DefineArtifactSchemaScopeOperation;
import com.selvovo.artifacts.spi.schema.Fields;
import com.selvovo.artifacts.spi.schema.ValueWithLabelFieldBuilder;
import com.selvovo.artifacts.types.ValueWithLabel;

public class InnovatorArtifactSchemaScope extends DefineArtifactSchemaScopeOperation {

	/**
	 * A separate builder call lets other schemas derive a read-only type field without altering
	 * TYPE here.
	 */
	public static ValueWithLabelFieldBuilder typeFieldBuilder() {
		return Fields.newValueWithLabelField().mapsTo(ArtifactFields.TYPE).required();
	}

	public static final Field<ValueWithLabel> TYPE = typeFieldBuilder().create();
}
