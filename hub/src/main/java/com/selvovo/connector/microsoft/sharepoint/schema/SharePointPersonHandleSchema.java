/*
 * Declares the person handle schema as two static fields from SharePointFieldBuilders: a required,
 * read-only numeric ID and a read-only title.
 */
package com.selvovo.connector.microsoft.sharepoint.schema;

import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.artifact.DefinePersonHandleSchemaOperation;

public class SharePointPersonHandleSchema extends DefinePersonHandleSchemaOperation {

    public static final Field<Long> ID = SharePointFieldBuilders.userId().create();
    public static final Field<String> TITLE = SharePointFieldBuilders.userTitle().create();
}
