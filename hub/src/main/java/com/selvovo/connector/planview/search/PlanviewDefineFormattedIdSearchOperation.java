/*
 * Defines the formatted-ID search form as two fields: a type choice and a formatted-ID string,
 * both shared from PlanviewSearchFields.
 */
package com.selvovo.connector.planview.search;

import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.artifact.DefineSearchDefinitionOperation;
import com.selvovo.artifacts.types.ValueWithLabel;

public class PlanviewDefineFormattedIdSearchOperation extends DefineSearchDefinitionOperation {

	@SuppressWarnings("hiding")
	public static final Field<ValueWithLabel> TYPE = PlanviewSearchFields.TYPE;

	@SuppressWarnings("hiding")
	public static final Field<String> FORMATTED_ID = PlanviewSearchFields.FORMATTED_ID;
}
