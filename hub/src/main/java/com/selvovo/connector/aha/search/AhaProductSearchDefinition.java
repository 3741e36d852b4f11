package com.selvovo.connector.aha.search;

import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.artifact.DefineSearchDefinitionOperation;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.aha.schema.AhaFieldBuilders;

/**
 * The product to search and the type of the items to find in it.
 */
public class AhaProductSearchDefinition extends DefineSearchDefinitionOperation {

	/**
	 * These values fill the "{#product_id}" and "{#$type}s" of the search path, for example
	 * "products/…/features".
	 */
	public static final Field<ValueWithLabel> PRODUCT = AhaFieldBuilders.product().create();

	public static final Field<ValueWithLabel> TYPE = AhaFieldBuilders.type().create();
}
