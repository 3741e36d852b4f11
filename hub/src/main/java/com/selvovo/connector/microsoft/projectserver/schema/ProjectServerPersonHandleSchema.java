/*
 * Person-handle schema whose GUID is the very same field object as the person schema's GUID, so
 * both identify people by one required, read-only ID.
 */
package com.selvovo.connector.microsoft.projectserver.schema;

import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.artifact.DefinePersonHandleSchemaOperation;

public class ProjectServerPersonHandleSchema extends DefinePersonHandleSchemaOperation {
    public static final Field<String> GUID = com.selvovo.connector.microsoft.projectserver.schema.ProjectServerPersonSchema.GUID;

}
