package com.selvovo.connector.aha.schema;

import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.DefineArtifactHandleSchemaOperation;
import com.selvovo.artifacts.types.ValueWithLabel;

/**
 * A handle carries the item id and its type, which together give the item's path.
 */
public class AhaArtifactHandleSchema extends DefineArtifactHandleSchemaOperation {

	/**
	 * Comes from the same builder as the artifact schema's ID, so a handle's id matches the
	 * artifact's.
	 */
	public static final Field<String> ID = AhaFieldBuilders.id().create();

	public static final Field<ValueWithLabel> TYPE = AhaFieldBuilders.type().readOnly().create();
}
