/*
 * Declares the input fields for the type search: a project and an item type scoped to that
 * project.
 */
package com.selvovo.connector.ibm.requisitepro.search;

import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.artifact.DefineSearchDefinitionOperation;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.ibm.requisitepro.RequisiteProFieldBuilders;

public class RequisiteProSearchByTypeDefinition extends DefineSearchDefinitionOperation {

    public static final Field<ValueWithLabel> PROJECT = RequisiteProFieldBuilders.createProject().create();

    /**
     * Created from PROJECT, so the available types follow the selected project.
     */
    public static final Field<ValueWithLabel> TYPE = RequisiteProFieldBuilders.createType(PROJECT).create();

}
