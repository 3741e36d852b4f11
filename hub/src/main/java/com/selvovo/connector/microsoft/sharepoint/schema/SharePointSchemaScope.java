/*
 * Declares the two scope fields that select an artifact schema: the required list, and the
 * required content type, whose values depend on the list.
 */
package com.selvovo.connector.microsoft.sharepoint.schema;

import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.artifact.DefineArtifactSchemaScopeOperation;
import com.selvovo.artifacts.types.ValueWithLabel;

public class SharePointSchemaScope extends DefineArtifactSchemaScopeOperation {
    public static final Field<ValueWithLabel> LIST = SharePointFieldBuilders.list().create();
    public static final Field<ValueWithLabel> TYPE = SharePointFieldBuilders.contentType().create();
}
