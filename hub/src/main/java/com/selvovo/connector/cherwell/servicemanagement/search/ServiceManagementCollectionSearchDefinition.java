/*
 * Declares the attributes that a search returning all items of one artifact type takes as input.
 */
package com.selvovo.connector.cherwell.servicemanagement.search;

import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.artifact.DefineSearchDefinitionOperation;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.cherwell.servicemanagement.schema.ServiceManagementArtifactSchemaScope;

/**
 * Captures query for retrieving every item within an artifact type.
 */
public class ServiceManagementCollectionSearchDefinition extends DefineSearchDefinitionOperation {

	/**
	 * The type to search, shared with the artifact schema scope's own type field.
	 */
	public static final Field<ValueWithLabel> TYPE = ServiceManagementArtifactSchemaScope.TYPE;

}
