/*
 * Declares the input fields for the package search: project, type, a package within the project,
 * and whether the search goes down into nested packages.
 */
package com.selvovo.connector.ibm.requisitepro.search;

import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.artifact.DefineSearchDefinitionOperation;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.ibm.requisitepro.RequisiteProFieldBuilders;

public class RequisiteProSearchByPackageDefinition extends DefineSearchDefinitionOperation {

    public static final Field<ValueWithLabel> PROJECT = RequisiteProFieldBuilders.createProject().create();

    public static final Field<ValueWithLabel> TYPE = RequisiteProFieldBuilders.createType(PROJECT).create();

    /**
     * Scoped to PROJECT, so only that project's packages can be picked. The operation parses its
     * id as a long key.
     */
    public static final Field<ValueWithLabel> PACKAGE = RequisiteProFieldBuilders.createPackage(PROJECT).create();

    /**
     * Compared with RequisiteProListRecursiveOptionsOperation.YES by the operation; any other
     * value means non-recursive.
     */
    public static final Field<ValueWithLabel> RECURSIVE = RequisiteProFieldBuilders.createRecursive().create();

}
