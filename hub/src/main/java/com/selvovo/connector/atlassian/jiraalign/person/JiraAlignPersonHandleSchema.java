/*
 * Defines the person handle schema, reusing the full person schema's ID field so that handles and
 * persons share the uid identity.
 */
package com.selvovo.connector.atlassian.jiraalign.person;

import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.artifact.DefinePersonHandleSchemaOperation;

public class JiraAlignPersonHandleSchema extends DefinePersonHandleSchemaOperation {

	public static final Field<String> ID = JiraAlignPersonSchema.ID;

}
