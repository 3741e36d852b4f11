/*
 * Defines the by-type search, whose type choice depends on the workspace.
 */
package com.selvovo.connector.tricentis.tosca.search;

import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.tricentis.tosca.convert.fields.ToscaFieldBuilders;

public class ToscaSearchByTypeDefinition extends ToscaAbstractSearchDefinition {

	/**
	 * Built from the inherited workspace field.
	 */
	public static final Field<ValueWithLabel> TYPE = ToscaFieldBuilders.createType(WORKSPACE).create();

}
