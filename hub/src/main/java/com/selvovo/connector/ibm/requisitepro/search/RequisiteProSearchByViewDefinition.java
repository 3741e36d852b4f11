/*
 * Declares the input fields for the view search: project, a type scoped to it, and a view scoped
 * to that type.
 */
package com.selvovo.connector.ibm.requisitepro.search;

import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.artifact.DefineSearchDefinitionOperation;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.ibm.requisitepro.RequisiteProFieldBuilders;

public class RequisiteProSearchByViewDefinition extends DefineSearchDefinitionOperation {

    public static final Field<ValueWithLabel> PROJECT = RequisiteProFieldBuilders.createProject().create();

    public static final Field<ValueWithLabel> TYPE = RequisiteProFieldBuilders.createType(PROJECT).create();

    /**
     * Built from TYPE, so the views offered depend on the chosen type.
     */
    public static final Field<ValueWithLabel> VIEW = RequisiteProFieldBuilders.createView(TYPE).create();
}
