/*
 * Declares the attachment read schema from the shared builders, with every field marked read-only.
 * The ID is made required here because its builder leaves it optional, whereas name and URL are
 * already required by their builders.
 */
package com.selvovo.connector.clarizen.schema;

import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.artifact.DefineArtifactAttachmentSchemaOperation;
import com.selvovo.artifacts.types.PersonHandle;

import java.net.URI;
import java.util.Date;

public class ClarizenAttachmentSchema extends DefineArtifactAttachmentSchemaOperation {

	public static final Field<Date> CREATED_ON = ClarizenAttachmentFieldBuilders.createdOn().readOnly().create();
	public static final Field<PersonHandle> CREATED_BY = ClarizenAttachmentFieldBuilders.createdBy().readOnly()
			.create();
	public static final Field<String> NAME = ClarizenAttachmentFieldBuilders.name().readOnly().create();
	public static final Field<String> ID = ClarizenAttachmentFieldBuilders.id().required().readOnly().create();
	public static final Field<URI> URL = ClarizenAttachmentFieldBuilders.url().readOnly().create();
	public static final Field<Long> CONTENT_LENGTH = ClarizenAttachmentFieldBuilders.contentLength().readOnly()
			.create();
	public static final Field<String> DESCRIPTION = ClarizenAttachmentFieldBuilders.description().readOnly().create();
	public static final Field<String> FILE_TYPE = ClarizenAttachmentFieldBuilders.fileType().readOnly().create();

}
