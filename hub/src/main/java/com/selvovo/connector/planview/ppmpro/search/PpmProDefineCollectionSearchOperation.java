package com.selvovo.connector.planview.ppmpro.search;

import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.artifact.DefineSearchDefinitionOperation;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.planview.ppmpro.schema.PpmProFieldBuilders;

/**
 * Implementation of the define search definition operation that allows for retrieval of all artifact of particular
 * type. It guides user to select the type.
 */
public class PpmProDefineCollectionSearchOperation extends DefineSearchDefinitionOperation {

	/**
	 * A single type field; the search returns every artifact of that type.
	 */
	public static final Field<ValueWithLabel> TYPE = PpmProFieldBuilders.type().create();

}
