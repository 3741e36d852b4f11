/*
 * Scopes artifact schemas by project and tracker, using the writable PROJECT and TRACKER fields
 * from CodeBeamerFields as the scope selectors.
 */
package com.selvovo.connector.intland.codebeamer.schema;

import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.artifact.DefineArtifactSchemaScopeOperation;
import com.selvovo.artifacts.types.ValueWithLabel;

public class CodeBeamerArtifactSchemaScope extends DefineArtifactSchemaScopeOperation {

	public static final Field<ValueWithLabel> PROJECT = CodeBeamerFields.PROJECT_WRITABLE;
	public static final Field<ValueWithLabel> TRACKER = CodeBeamerFields.TRACKER_WRITABLE;

}
