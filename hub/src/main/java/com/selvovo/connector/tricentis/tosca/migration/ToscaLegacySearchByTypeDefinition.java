/*
 * Declares the legacy search for Tosca artifacts by type. It has a required workspace and a
 * required type that depends on the workspace, both values with labels mapped to the legacy
 * templates.
 */
package com.selvovo.connector.tricentis.tosca.migration;

import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.artifact.DefineSearchDefinitionOperation;
import com.selvovo.artifacts.spi.schema.Fields;
import com.selvovo.artifacts.types.ValueWithLabel;

public class ToscaLegacySearchByTypeDefinition extends DefineSearchDefinitionOperation {

	public static final Field<ValueWithLabel> WORKSPACE = Fields.newValueWithLabelField()
			.mapsTo(ToscaLegacyFieldTemplates.WORKSPACE).required().create();

	public static final Field<ValueWithLabel> TYPE = Fields.newValueWithLabelField()
			.mapsTo(ToscaLegacyFieldTemplates.TYPE).dependsOn(WORKSPACE).required().create();

}
