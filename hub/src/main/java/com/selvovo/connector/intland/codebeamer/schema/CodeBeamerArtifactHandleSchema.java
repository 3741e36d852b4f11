/*
 * Identifies an artifact handle by the read-only ID field taken from CodeBeamerFields.
 */
package com.selvovo.connector.intland.codebeamer.schema;

import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.DefineArtifactHandleSchemaOperation;

public class CodeBeamerArtifactHandleSchema extends DefineArtifactHandleSchemaOperation {

	public static final Field<String> ID = CodeBeamerFields.ID_READ_ONLY;
}
