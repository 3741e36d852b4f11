/*
 * Declares the file name and size accepted when creating an attachment, from builders that
 * TrelloAttachmentSchema marks read-only.
 */
package com.selvovo.connector.trello.schema;

import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.artifact.DefineArtifactAttachmentCreationSchemaOperation;

public class TrelloAttachmentCreationSchema extends DefineArtifactAttachmentCreationSchemaOperation {

	public static final Field<String> FILE_NAME = TrelloFieldBuilders.attachmentFileNameBuilder().create();
	public static final Field<Long> SIZE = TrelloFieldBuilders.attachmentSizeBuilder().create();
}
