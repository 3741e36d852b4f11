/*
 * Declares the person-handle schema by reusing the username field object from
 * BugzillaPersonSchema, so both schemas share one field.
 */
package com.selvovo.connector.mozilla.bugzilla.schema;

import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.artifact.DefinePersonHandleSchemaOperation;

public class BugzillaPersonHandleSchema extends DefinePersonHandleSchemaOperation {

	public static final Field<String> USERNAME = BugzillaPersonSchema.USERNAME;
}
