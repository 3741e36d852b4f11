/*
 * Holds the workspace field that every Tosca search definition inherits, so each search type asks
 * for a workspace first.
 */
package com.selvovo.connector.tricentis.tosca.search;

import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.artifact.DefineSearchDefinitionOperation;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.tricentis.tosca.convert.fields.ToscaFieldBuilders;

public class ToscaAbstractSearchDefinition extends DefineSearchDefinitionOperation {

	public static final Field<ValueWithLabel> WORKSPACE = ToscaFieldBuilders.createWorkspace().create();

}
