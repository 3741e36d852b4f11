/*
 * Declares the legacy search for Tosca artifacts by virtual folder. It has a required workspace
 * and a required virtual folder that depends on it. The virtual folder field has its own identity
 * and label and is not mapped to a field template.
 */
package com.selvovo.connector.tricentis.tosca.migration;

import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.artifact.DefineSearchDefinitionOperation;
import com.selvovo.artifacts.spi.schema.Fields;
import com.selvovo.artifacts.types.ValueWithLabel;

public class ToscaLegacySearchByVirtualFolderDefinition extends DefineSearchDefinitionOperation {

	public static final Field<ValueWithLabel> WORKSPACE = Fields.newValueWithLabelField()
			.mapsTo(ToscaLegacyFieldTemplates.WORKSPACE).required().create();

	public static final Field<ValueWithLabel> VIRTUAL_FOLDER = Fields.newValueWithLabelField()
			.identity("VirtualFolder").label("Virtual Folder").dependsOn(WORKSPACE).required()
			.create();
}
