/*
 * Describes a comment as read. It reuses the id, created and modified definitions from
 * IRiseCommentFields and defines its own text, creator and reply target, all read-only.
 */
package com.selvovo.connector.irise.schema;

import com.selvovo.artifacts.schema.CommentFields;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.artifact.DefineArtifactCommentSchemaOperation;
import com.selvovo.artifacts.spi.schema.Fields;
import com.selvovo.artifacts.types.MediaType;
import com.selvovo.artifacts.types.PersonHandle;
import com.selvovo.artifacts.types.RichText;

import java.util.Date;

public class IRiseCommentSchema extends DefineArtifactCommentSchemaOperation {

	public static final Field<String> COMMENT_ID = IRiseCommentFields.ID;

	/**
	 * Redefined rather than reused because the shared TEXT field is writable; this one adds
	 * readOnly.
	 */
	public static final Field<RichText> TEXT = Fields.newRichTextField() //
			.mapsTo(CommentFields.CONTENT) //
			.mediaType(MediaType.TEXT_PLAIN) //
			.required() //
			.readOnly() //
			.create();

	public static final Field<Date> CREATED = IRiseCommentFields.CREATED;

	/**
	 * Required and read-only here, while the creation-time CREATOR is optional and writable.
	 */
	public static final Field<PersonHandle> CREATOR = Fields.newPersonHandleField() //
			.mapsTo(CommentFields.CREATOR) //
			.required() //
			.readOnly() //
			.create();

	/**
	 * Read-only but optional, since top-level comments have no reply target.
	 */
	public static final Field<String> IN_REPLY_TO = Fields.newStringField()//
			.mapsTo(CommentFields.IN_REPLY_TO) //
			.readOnly() //
			.create();

	public static final Field<Date> MODIFIED = IRiseCommentFields.MODIFIED;
}
