/*
 * Declares the inputs for a search by formatted ID: the artifact type and the required
 * formatted-ID value.
 */
package com.selvovo.connector.cherwell.servicemanagement.search;

import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.artifact.DefineSearchDefinitionOperation;
import com.selvovo.artifacts.spi.schema.Fields;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.cherwell.servicemanagement.schema.ServiceManagementArtifactSchemaScope;

/**
 * Captures query for simple searches by only the formatted id.
 */
public class ServiceManagementFormattedIdSearchDefinition extends DefineSearchDefinitionOperation {

	/**
	 * The type to search, shared with the artifact schema scope's type field.
	 */
	public static final Field<ValueWithLabel> TYPE = ServiceManagementArtifactSchemaScope.TYPE;
	/**
	 * Required string mapped to the artifact formatted ID; the search operation reads it to build
	 * its filter.
	 */
	public static final Field<String> FORMATTED_ID = Fields.newStringField().mapsTo(ArtifactFields.FORMATTED_ID).required()
			.create();

}
