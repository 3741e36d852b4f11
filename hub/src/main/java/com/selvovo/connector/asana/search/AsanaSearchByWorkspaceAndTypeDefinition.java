/*
 * Declares the input of the workspace-and-type search: a required workspace, and a required
 * resource type mapped to the generic artifact type.
 */
package com.selvovo.connector.asana.search;

import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.artifact.DefineSearchDefinitionOperation;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.asana.schema.AsanaTaskFields;

public class AsanaSearchByWorkspaceAndTypeDefinition extends DefineSearchDefinitionOperation {

	public static final Field<ValueWithLabel> WORKSPACE = AsanaTaskFields.workspace().create();
	public static final Field<ValueWithLabel> RESOURCE_TYPE = AsanaTaskFields.resourceType().create();

}
