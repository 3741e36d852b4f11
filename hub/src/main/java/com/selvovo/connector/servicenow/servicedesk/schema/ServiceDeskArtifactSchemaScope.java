package com.selvovo.connector.servicenow.servicedesk.schema;

import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.artifact.DefineArtifactSchemaScopeOperation;
import com.selvovo.artifacts.spi.schema.Fields;
import com.selvovo.artifacts.types.ValueWithLabel;

/**
 * Defines the fields that scope the ServiceDesk connector's artifact schemas.
 * 
 */
public class ServiceDeskArtifactSchemaScope extends DefineArtifactSchemaScopeOperation {

	/**
	 * {@link Field} for capturing the type of an artifact.
	 */
	public static final Field<ValueWithLabel> TYPE = Fields.newValueWithLabelField() //
			.identity("$type") //
			.label("Artifact Type") //
			.mapsTo(ArtifactFields.TYPE) //
			.required() //
			.create();
}
