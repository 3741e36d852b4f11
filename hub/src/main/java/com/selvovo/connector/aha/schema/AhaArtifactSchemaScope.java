package com.selvovo.connector.aha.schema;

import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.artifact.DefineArtifactSchemaScopeOperation;
import com.selvovo.artifacts.types.ValueWithLabel;

/**
 * Product and type select the schema scope, since custom fields differ per product.
 */
public class AhaArtifactSchemaScope extends DefineArtifactSchemaScopeOperation {

	/**
	 * Unlike the read-only copies in the artifact schemas, this field is writable, because the
	 * scope is where product and type are chosen.
	 */
	public static final Field<ValueWithLabel> PRODUCT = AhaFieldBuilders.product().create();

	public static final Field<ValueWithLabel> TYPE = AhaFieldBuilders.type().create();
}
