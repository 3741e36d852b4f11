/*
 * Declares the name and description fields accepted when an attachment is created. They come from
 * the same builders as the attachment schema's read-only fields.
 */
package com.selvovo.connector.salesforce.schema;

import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.artifact.DefineArtifactAttachmentCreationSchemaOperation;

public class SalesforceAttachmentCreationSchema extends DefineArtifactAttachmentCreationSchemaOperation {
    public static final Field<String> NAME = SalesforceFieldBuilders.attachmentName().create();
    public static final Field<String> DESCRIPTION = SalesforceFieldBuilders.attachmentDescription().create();
}
