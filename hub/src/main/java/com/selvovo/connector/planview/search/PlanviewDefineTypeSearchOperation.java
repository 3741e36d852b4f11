/*
 * Defines the type search form with a single selectable type field shared from
 * PlanviewSearchFields.
 */
package com.selvovo.connector.planview.search;

import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.artifact.DefineSearchDefinitionOperation;
import com.selvovo.artifacts.types.ValueWithLabel;

public class PlanviewDefineTypeSearchOperation extends DefineSearchDefinitionOperation {
	@SuppressWarnings("hiding")
	public static final Field<ValueWithLabel> TYPE = PlanviewSearchFields.TYPE;
}
