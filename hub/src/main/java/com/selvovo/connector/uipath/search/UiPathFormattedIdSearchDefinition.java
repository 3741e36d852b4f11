/*
 * Declares the inputs of a search by key: project, type and the key itself, each marked required.
 */
package com.selvovo.connector.uipath.search;

import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.artifact.DefineSearchDefinitionOperation;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.uipath.schema.UiPathFieldBuilders;

public class UiPathFormattedIdSearchDefinition extends DefineSearchDefinitionOperation {

	public static final Field<ValueWithLabel> PROJECT = UiPathFieldBuilders.project().required().create();

	public static final Field<ValueWithLabel> TYPE = UiPathFieldBuilders.type().required().create();

	public static final Field<String> FORMATTED_ID = UiPathFieldBuilders.key().required().create();

}
