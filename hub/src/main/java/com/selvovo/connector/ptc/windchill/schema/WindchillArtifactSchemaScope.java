package com.selvovo.connector.ptc.windchill.schema;

import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.artifact.DefineArtifactSchemaScopeOperation;
import com.selvovo.artifacts.spi.schema.Fields;
import com.selvovo.artifacts.types.ValueWithLabel;

/**
 * Defines the area of relevant interaction for the application
 */
public class WindchillArtifactSchemaScope extends DefineArtifactSchemaScopeOperation {

	/*
	 * Type is needed by the rest of the required fields and as a result is mapped to an attribute
	 */
	public static final Field<ValueWithLabel> TYPE = Fields.newValueWithLabelField().mapsTo(ArtifactFields.TYPE)
			.required().create();

}
