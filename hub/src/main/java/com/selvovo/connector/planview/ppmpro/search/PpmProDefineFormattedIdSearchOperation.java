package com.selvovo.connector.planview.ppmpro.search;

import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.artifact.DefineSearchDefinitionOperation;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.planview.ppmpro.schema.PpmProFieldBuilders;

/**
 * Class that defines the schema used to retrieve an artifact based on the entity ID.
 */
public class PpmProDefineFormattedIdSearchOperation extends DefineSearchDefinitionOperation {

	/**
	 * The type decides which ID field the server is queried on.
	 */
	public static final Field<ValueWithLabel> TYPE = PpmProFieldBuilders.type().create();
	public static final Field<String> ENTITY_ID = PpmProFieldBuilders.formattedId().create();
}
