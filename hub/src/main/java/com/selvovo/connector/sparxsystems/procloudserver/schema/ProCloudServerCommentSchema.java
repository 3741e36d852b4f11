/*
 * Fields of an existing comment as read back from the server. All five are read-only. Content,
 * author and reply target reuse the creation schema's builders with readOnly added, so both
 * schemas describe the same values.
 */
package com.selvovo.connector.sparxsystems.procloudserver.schema;

import com.selvovo.artifacts.schema.CommentFields;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.artifact.DefineArtifactCommentSchemaOperation;
import com.selvovo.artifacts.spi.schema.Fields;
import com.selvovo.artifacts.types.RichText;

import java.util.Date;
import java.util.concurrent.TimeUnit;

public class ProCloudServerCommentSchema extends DefineArtifactCommentSchemaOperation {

	/**
	 * The only required field; it maps to the standard comment ID.
	 */
	public static final Field<String> ID = Fields.newStringField().mapsTo(CommentFields.ID).required().readOnly()
			.create();

	public static final Field<RichText> CONTENT = ProCloudServerFieldBuilders.commentContent().readOnly().create();

	public static final Field<String> AUTHOR = ProCloudServerFieldBuilders.commentAuthor().readOnly().create();

	/**
	 * The creation time maps to the standard created field and is declared with a precision of
	 * whole seconds.
	 */
	public static final Field<Date> CREATED = Fields.newDateTimeField().mapsTo(CommentFields.CREATED).readOnly()
			.constrainPrecision(TimeUnit.SECONDS).create();

	public static final Field<String> IN_REPLY_TO = ProCloudServerFieldBuilders.commentReply().readOnly().create();

}
