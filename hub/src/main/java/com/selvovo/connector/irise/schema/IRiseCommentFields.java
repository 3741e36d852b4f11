/*
 * Holds comment field definitions, each built once when the class loads, and shared by the comment
 * creation and read schemas. Fields marked readOnly and required are filled in by the server side.
 */
package com.selvovo.connector.irise.schema;

import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.schema.CommentFields;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.schema.Fields;
import com.selvovo.artifacts.types.MediaType;
import com.selvovo.artifacts.types.PersonHandle;
import com.selvovo.artifacts.types.RichText;

import java.util.Date;

public class IRiseCommentFields {

	/**
	 * Reused as-is by IRiseCommentSchema, as are ID and MODIFIED.
	 */
	public static final Field<Date> CREATED = Fields.newDateTimeField() //
			.mapsTo(CommentFields.CREATED) //
			.required() //
			.readOnly() //
			.create();

	/**
	 * Neither required nor read-only, so a new comment may omit the creator or set it explicitly.
	 */
	public static final Field<PersonHandle> CREATOR = Fields.newPersonHandleField() //
			.mapsTo(CommentFields.CREATOR) //
			.create();

	public static final Field<String> ID = Fields.newStringField() //
			.mapsTo(CommentFields.ID) //
			.required() //
			.readOnly() //
			.create();

	public static final Field<String> IN_REPLY_TO = Fields.newStringField() //
			.mapsTo(CommentFields.IN_REPLY_TO) //
			.create();

	public static final Field<Date> MODIFIED = Fields.newDateTimeField() //
			.mapsTo(ArtifactFields.MODIFIED) //
			.required() //
			.readOnly() //
			.create();

	/**
	 * Plain text only and required, so creating a comment needs non-empty content under this
	 * definition; the read schema defines its own read-only copy.
	 */
	public static final Field<RichText> TEXT = Fields.newRichTextField() //
			.mapsTo(CommentFields.CONTENT) //
			.mediaType(MediaType.TEXT_PLAIN) //
			.required() //
			.create();

	private IRiseCommentFields() {
		// not instantiable
	}

}
