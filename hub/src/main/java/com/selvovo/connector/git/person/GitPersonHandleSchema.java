/*
 * Defines the Git person handle schema, which reuses the person schema's ID field so that handles
 * and persons share one identity.
 */
package com.selvovo.connector.git.person;

import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.artifact.DefinePersonHandleSchemaOperation;

public class GitPersonHandleSchema extends DefinePersonHandleSchemaOperation {
	public static final Field<String> ID = GitPersonSchema.ID;

}
