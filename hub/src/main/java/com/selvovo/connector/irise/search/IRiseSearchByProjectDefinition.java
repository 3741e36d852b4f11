/*
 * Declares the two inputs of the By Project search, a project and an artifact type, built from the
 * connector's shared field builders.
 */
package com.selvovo.connector.irise.search;

import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.artifact.DefineSearchDefinitionOperation;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.irise.IRiseFieldBuilders;

public class IRiseSearchByProjectDefinition extends DefineSearchDefinitionOperation {

	public static final Field<ValueWithLabel> PROJECT = IRiseFieldBuilders.createProject().create();

	public static final Field<ValueWithLabel> TYPE = IRiseFieldBuilders.createType().create();
}
