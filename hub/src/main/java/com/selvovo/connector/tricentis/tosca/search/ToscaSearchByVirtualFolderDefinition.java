/*
 * Defines the virtual-folder search field, whose choice depends on the inherited workspace field.
 */
package com.selvovo.connector.tricentis.tosca.search;

import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.tricentis.tosca.convert.fields.ToscaFieldBuilders;

public class ToscaSearchByVirtualFolderDefinition extends ToscaAbstractSearchDefinition {

	public static final Field<ValueWithLabel> VIRTUAL_FOLDER = ToscaFieldBuilders.createVirtualFolder(WORKSPACE).create();

}
