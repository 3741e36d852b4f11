/*
 * Declares the inputs of a project search, a required project and a required artifact type; the
 * test-case-log search reads the project id from here.
 */
package com.selvovo.connector.uipath.search;

import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.artifact.DefineSearchDefinitionOperation;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.uipath.schema.UiPathFieldBuilders;

public class UiPathProjectSearchDefinition extends DefineSearchDefinitionOperation {

	public static final Field<ValueWithLabel> PROJECT = UiPathFieldBuilders.project().required().create();

	public static final Field<ValueWithLabel> TYPE = UiPathFieldBuilders.type().required().create();

}
