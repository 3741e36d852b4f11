package com.selvovo.connector.whitehat.sentinel.search;

import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.artifact.DefineSearchDefinitionOperation;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.whitehat.sentinel.schema.SentinelFieldBuilders;

/**
 * A collection search needs the artifact type.
 */
public class SentinelDefineCollectionSearch extends DefineSearchDefinitionOperation {

	/**
	 * The collection search reads this attribute to pick the endpoint, and it rejects any other
	 * type.
	 */
	public static final Field<ValueWithLabel> TYPE = SentinelFieldBuilders.type().create();
}
