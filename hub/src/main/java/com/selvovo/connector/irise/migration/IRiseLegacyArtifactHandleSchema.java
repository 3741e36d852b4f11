/*
 * Declares the legacy artifact-handle schema read during migration, with project and key fields.
 * Both fields reuse the current IRiseFields definitions rather than defining new ones.
 */
package com.selvovo.connector.irise.migration;

import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.DefineArtifactHandleSchemaOperation;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.irise.IRiseFields;

public class IRiseLegacyArtifactHandleSchema extends DefineArtifactHandleSchemaOperation {
    
    public static final Field<ValueWithLabel> PROJECT = IRiseFields.PROJECT;

    public static final Field<String> KEY = IRiseFields.KEY;
}
