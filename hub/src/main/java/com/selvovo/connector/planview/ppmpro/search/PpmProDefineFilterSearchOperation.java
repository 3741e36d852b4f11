package com.selvovo.connector.planview.ppmpro.search;

import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.artifact.DefineSearchDefinitionOperation;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.planview.ppmpro.schema.PpmProFieldBuilders;

/**
 * Implementation of the define search definition operation that allows for retrieval of all artifact of particular type
 * and filter. It guides user to select the type first, and filter after that.
 */
public class PpmProDefineFilterSearchOperation extends DefineSearchDefinitionOperation {

	public static final Field<ValueWithLabel> TYPE = PpmProFieldBuilders.type().create();
	/**
	 * The filter depends on the type, so filters are offered only after a type is chosen.
	 */
	public static final Field<ValueWithLabel> FILTER = PpmProFieldBuilders.filter().dependsOn(TYPE).create();

}
