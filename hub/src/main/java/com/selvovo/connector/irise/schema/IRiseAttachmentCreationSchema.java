/*
 * Declares the single name field used when creating an attachment. It comes from the same builder
 * as the read schema's name, but here it stays writable.
 */
package com.selvovo.connector.irise.schema;

import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.artifact.DefineArtifactAttachmentCreationSchemaOperation;
import com.selvovo.connector.irise.IRiseFieldBuilders;

public class IRiseAttachmentCreationSchema extends DefineArtifactAttachmentCreationSchemaOperation {

	public static final Field<String> ATTACHMENT_NAME = IRiseFieldBuilders.createAttachmentName().create();
}
