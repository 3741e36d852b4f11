/*
 * Exposes the card id field, built from the shared LeanKitFields template, for the artifact handle
 * schema.
 */
package com.selvovo.connector.leankit.schema;

import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.DefineArtifactHandleSchemaOperation;

public class LeanKitArtifactHandleSchema extends DefineArtifactHandleSchemaOperation {

	@SuppressWarnings("unchecked")
	public static final Field<Long> ID = LeanKitFields.cardIdField().create();
	
}
