/*
 * Declares the two inputs a project-specific search definition asks for: a project, and a type
 * whose choices depend on the chosen project, so the type can only be picked after the project.
 */
package com.selvovo.connector.qasymphony.qtestmanager.search;

import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.artifact.DefineSearchDefinitionOperation;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.qasymphony.qtestmanager.schema.QaSymphonyFieldBuilders;

public class QaSymphonyDefineProjectSearchDefinitionOperation extends DefineSearchDefinitionOperation {
	public static final Field<ValueWithLabel> PROJECT = QaSymphonyFieldBuilders.project().create();
	public static final Field<ValueWithLabel> TYPE = QaSymphonyFieldBuilders.type().dependsOn(PROJECT).create();

}
