/*
 * Declares the legacy search for Tosca artifacts by container. Its three required fields form a
 * chain, since type depends on workspace and container depends on type. The container field has
 * the identity and label "Container" and maps to a template built on the standard component field.
 */
package com.selvovo.connector.tricentis.tosca.migration;

import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.FieldTemplate;
import com.selvovo.artifacts.schema.StandardFields;
import com.selvovo.artifacts.spi.artifact.DefineSearchDefinitionOperation;
import com.selvovo.artifacts.spi.schema.Fields;
import com.selvovo.artifacts.types.ValueWithLabel;

public class ToscaLegacySearchByContainerDefinition extends DefineSearchDefinitionOperation {

	private static final String CONTAINER_ID = "Container";

	public static final Field<ValueWithLabel> WORKSPACE = Fields.newValueWithLabelField()
			.mapsTo(ToscaLegacyFieldTemplates.WORKSPACE).required().create();

	public static final Field<ValueWithLabel> TYPE = Fields.newValueWithLabelField()
			.mapsTo(ToscaLegacyFieldTemplates.TYPE).dependsOn(WORKSPACE).required().create();

	/**
	 * Because this field depends on the type, the container options follow the artifact type that
	 * was chosen.
	 */
	public static final Field<ValueWithLabel> CONTAINER = Fields.newValueWithLabelField().identity(CONTAINER_ID)
			.label("Container")
			.mapsTo(FieldTemplate.newFieldTemplate(StandardFields.COMPONENT, "Container", "Container")).required()
			.dependsOn(TYPE).create();

}
