/*
 * Declares the fields of an existing Bugzilla comment as it is read back. Each field maps onto a
 * generic comment field and is marked read-only, so none of them can be set through this schema.
 */
package com.selvovo.connector.mozilla.bugzilla.schema;

import com.selvovo.artifacts.schema.CommentFields;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.artifact.DefineArtifactCommentSchemaOperation;
import com.selvovo.artifacts.spi.schema.Fields;
import com.selvovo.artifacts.types.MediaType;
import com.selvovo.artifacts.types.PersonHandle;
import com.selvovo.artifacts.types.RichText;

import java.util.Date;

public class BugzillaCommentSchema extends DefineArtifactCommentSchemaOperation {
	public static final Field<Date> CREATION_TIME = Fields.newDateTimeField().mapsTo(CommentFields.CREATED)
			.identity("creation_time").readOnly().create();
	public static final Field<PersonHandle> CREATOR = Fields.newPersonHandleField().mapsTo(CommentFields.CREATOR)
			.readOnly().create();
	/**
	 * The comment's identity comes from its "count" value, exposed as a string through the generic
	 * comment ID.
	 */
	public static final Field<String> COUNT = Fields.newStringField().mapsTo(CommentFields.ID).identity("count")
			.readOnly().create();
	public static final Field<Boolean> IS_PRIVATE = Fields.newBooleanField().mapsTo(CommentFields.PRIVATE)
			.identity("is_private").readOnly().create();
	public static final Field<RichText> TEXT = Fields.newRichTextField().mapsTo(CommentFields.CONTENT)
			.identity("text").mediaType(MediaType.TEXT_PLAIN).maxLength(65535).readOnly().create();
	/**
	 * Like CREATOR, this declares no identity of its own and maps only onto the generic
	 * synthetic-comment field.
	 */
	public static final Field<Boolean> SYNTHETIC = Fields.newBooleanField().mapsTo(CommentFields.SYNTHETIC)
			.readOnly().create();
}
