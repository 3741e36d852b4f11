/*
 * Declares the handle schema for Bugzilla bugs: a bug is identified only by the numeric ID field
 * shared with BugzillaArtifactSchema.
 */
package com.selvovo.connector.mozilla.bugzilla.schema;

import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.DefineArtifactHandleSchemaOperation;

public class BugzillaArtifactHandleSchema extends DefineArtifactHandleSchemaOperation {

	public static final Field<Long> ID = BugzillaArtifactSchema.ID;

}
