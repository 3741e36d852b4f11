/*
 * Defines the by-container search fields as a chain in which the container depends on the chosen
 * type, and the type on the workspace.
 */
package com.selvovo.connector.tricentis.tosca.search;

import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.schema.Fields;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.tricentis.tosca.convert.fields.ToscaFieldBuilders;

public class ToscaSearchByContainerDefinition extends ToscaAbstractSearchDefinition {

	private static final String CONTAINER_ID = "Container";

	/**
	 * The type choice is built from the inherited workspace field.
	 */
	public static final Field<ValueWithLabel> TYPE = ToscaFieldBuilders.createType(WORKSPACE).create();

	/**
	 * The constant serves as both the identity and the label; the field is required.
	 */
	public static final Field<ValueWithLabel> CONTAINER = Fields.newValueWithLabelField().identity(CONTAINER_ID)
			.label(CONTAINER_ID).required().dependsOn(TYPE).create();

}
