/*
 * Declares the handle schema as two static fields built by SharePointFieldBuilders: a required,
 * read-only handle ID that rejects spaces, and the read-only list reference.
 */
package com.selvovo.connector.microsoft.sharepoint.schema;

import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.DefineArtifactHandleSchemaOperation;
import com.selvovo.artifacts.types.ValueWithLabel;

/**
 * Defines the Artifact Handle Schema.
 */
public class SharePointArtifactHandleSchema extends DefineArtifactHandleSchemaOperation {

    public static final Field<String> HANDLE_ID = SharePointFieldBuilders.handleId().create();
    public static final Field<ValueWithLabel> LIST = SharePointFieldBuilders.readOnlyList().create();

}
