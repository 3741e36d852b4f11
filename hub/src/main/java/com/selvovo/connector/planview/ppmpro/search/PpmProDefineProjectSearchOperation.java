package com.selvovo.connector.planview.ppmpro.search;

import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.artifact.DefineSearchDefinitionOperation;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.planview.ppmpro.schema.PpmProFieldBuilders;

/**
 * Implementation of the define search definition operation that allows for retrieval of all artifact of particular type
 * and project. It guides user to select the project first, and the type after that.
 */
public class PpmProDefineProjectSearchOperation extends DefineSearchDefinitionOperation {

	public static final Field<ValueWithLabel> PROJECT = PpmProFieldBuilders.project().create();
	/**
	 * The type depends on the project, so it is chosen after the project.
	 */
	public static final Field<ValueWithLabel> TYPE = PpmProFieldBuilders.type().dependsOn(PROJECT).create();

}
