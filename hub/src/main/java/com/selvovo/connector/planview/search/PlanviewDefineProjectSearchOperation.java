/*
 * Defines the project search form as two selectable fields, a type and a project, both shared from
 * PlanviewSearchFields.
 */
package com.selvovo.connector.planview.search;

import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.artifact.DefineSearchDefinitionOperation;
import com.selvovo.artifacts.types.ValueWithLabel;

public class PlanviewDefineProjectSearchOperation extends DefineSearchDefinitionOperation {
	@SuppressWarnings("hiding")
	public static final Field<ValueWithLabel> TYPE = PlanviewSearchFields.TYPE;

	@SuppressWarnings("hiding")
	public static final Field<ValueWithLabel> PROJECT = PlanviewSearchFields.PROJECT;
}
