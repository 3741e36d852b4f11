/*
 * Makes the Planview key field the handle schema, so artifacts are identified by the same
 * read-only KEY as in the full schema.
 */
package com.selvovo.connector.planview.schema;

import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.DefineArtifactHandleSchemaOperation;

public class PlanviewArtifactHandleSchema extends DefineArtifactHandleSchemaOperation {
	public static final Field<String> KEY = PlanviewArtifactFields.KEY;
}
