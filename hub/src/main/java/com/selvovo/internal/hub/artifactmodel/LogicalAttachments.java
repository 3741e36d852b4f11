/*
 * Provides builders for logical attachments over a seven-field schema mapped to the standard
 * attachment fields: id, file name, creation time, creator, rich-text description, size and media
 * type. Only the file name is required, and the description accepts any text media type. The
 * constructor is private, so builder() is the only entry point.
 */
package com.selvovo.internal.hub.artifactmodel;

import com.selvovo.artifacts.schema.AttachmentFields;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.Schema;
import com.selvovo.artifacts.spi.schema.Fields;
import com.selvovo.artifacts.spi.schema.Schemas;
import com.selvovo.artifacts.types.LogicalAttachment;
import com.selvovo.artifacts.types.LogicalAttachmentBuilder;
import com.selvovo.artifacts.types.MediaType;
import com.selvovo.artifacts.types.PersonHandle;
import com.selvovo.artifacts.types.RichText;

import java.util.Date;

public class LogicalAttachments {

	private static final Field<String> ID = Fields.newStringField().mapsTo(AttachmentFields.ID).create();
	private static final Field<String> FILENAME = Fields.newStringField().mapsTo(AttachmentFields.FILENAME)
			.required().create();
	private static final Field<Date> CREATED = Fields.newDateTimeField().mapsTo(AttachmentFields.CREATED)
			.create();
	private static final Field<PersonHandle> CREATOR = Fields.newPersonHandleField().mapsTo(AttachmentFields.CREATOR)
			.create();
	private static final Field<RichText> DESCRIPTION = Fields.newRichTextField()
			.mapsTo(AttachmentFields.RICH_TEXT_DESCRIPTION).mediaType(MediaType.parse("text/*")).create();
	private static final Field<Long> SIZE = Fields.newLongField().mapsTo(AttachmentFields.SIZE).create();
	private static final Field<String> MEDIA_TYPE = Fields.newStringField().mapsTo(AttachmentFields.MEDIA_TYPE)
			.create();

	public static LogicalAttachmentBuilder builder() {
		return LogicalAttachment.builder(schema());
	}

	/**
	 * Each builder() call passes this result to LogicalAttachment.builder, built from the shared
	 * static field constants in the order listed.
	 */
	private static Schema schema() {
		return Schemas.schemaWithFields(ID, FILENAME, CREATED, CREATOR, DESCRIPTION, SIZE, MEDIA_TYPE);
	}

	private LogicalAttachments() {
		super();
	}

}
