/*
 * Defines the handle that identifies an Asana artifact: the task GID field plus a read-only
 * resource type field.
 */
package com.selvovo.connector.asana.schema;

import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.DefineArtifactHandleSchemaOperation;
import com.selvovo.artifacts.types.ValueWithLabel;

public class AsanaArtifactHandleSchema extends DefineArtifactHandleSchemaOperation {

	public static final Field<String> GID = AsanaTaskFields.GID;
	public static final Field<ValueWithLabel> RESOURCE_TYPE = AsanaTaskFields.resourceType().readOnly().create();

}
