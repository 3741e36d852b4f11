/*
 * Describes attachments as read from Trello, mapping Trello keys onto standard attachment fields;
 * every constant is read-only.
 */
package com.selvovo.connector.trello.schema;

import com.selvovo.artifacts.schema.AttachmentFields;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.artifact.DefineArtifactAttachmentSchemaOperation;
import com.selvovo.artifacts.spi.schema.Fields;
import com.selvovo.artifacts.types.PersonHandle;

import java.net.URI;
import java.util.Date;

public class TrelloAttachmentSchema extends DefineArtifactAttachmentSchemaOperation {

	public static final Field<PersonHandle> CREATOR = Fields.newPersonHandleField().mapsTo(AttachmentFields.CREATOR)
			.identity("idMember").readOnly().create();

	/**
	 * A date-time field under the key date, while the comment schema uses a plain date field under
	 * the same key.
	 */
	public static final Field<Date> CREATED = Fields.newDateTimeField().mapsTo(AttachmentFields.CREATED)
			.identity("date").readOnly().create();

	/**
	 * Same builder as TrelloAttachmentCreationSchema, where file name and size stay writable.
	 */
	public static final Field<String> FILE_NAME = TrelloFieldBuilders.attachmentFileNameBuilder().readOnly().create();

	public static final Field<String> ID = Fields.newStringField().mapsTo(AttachmentFields.ID).identity("id")
			.readOnly().create();

	/**
	 * Required, and accepts http as well as https, unlike the card URL fields that allow only
	 * https.
	 */
	public static final Field<URI> LOCATION = Fields.newUriField().mapsTo(AttachmentFields.LOCATION).identity("url")
			.required().readOnly().urlWithSchemes("http", "https").create();

	public static final Field<Long> SIZE = TrelloFieldBuilders.attachmentSizeBuilder().readOnly().create();

	public static final Field<String> MIME_TYPE = Fields.newStringField().mapsTo(AttachmentFields.MEDIA_TYPE)
			.label("MIME Type").identity("mimeType").readOnly().create();
}
