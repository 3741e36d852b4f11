/*
 * Describes an existing comment through read-only fields for id, HTML content, creation and update
 * dates, the updating user and the project. It also owns MAX_COMMENT_LENGTH, which the comment
 * creation schema reuses, so both schemas cap content at the same size.
 */
package com.selvovo.connector.smartbear.qacomplete.schema;

import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.schema.CommentFields;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.artifact.DefineArtifactCommentSchemaOperation;
import com.selvovo.artifacts.spi.schema.Fields;
import com.selvovo.artifacts.types.MediaType;
import com.selvovo.artifacts.types.PersonHandle;
import com.selvovo.artifacts.types.RichText;
import com.selvovo.artifacts.types.ValueWithLabel;

import java.util.Date;

/**
 * Schema for Comment
 */
public class QaCompleteCommentSchema extends DefineArtifactCommentSchemaOperation {

	/**
	 * 1024 * 1024 gives 1,048,576; changing this also changes the limit on creating comments.
	 */
	public static final int MAX_COMMENT_LENGTH = 1024 * 1024;

	public static final Field<String> ID =
	Fields.newStringField()
			.mapsTo(CommentFields.ID)
			.readOnly()
			.create();

	/**
	 * Both required and read-only: the content must be present, but it cannot be edited through
	 * this schema.
	 */
	public static final Field<RichText> DESCRIPTION =
	Fields.newRichTextField()
			.mapsTo(CommentFields.CONTENT)
			.label("Description")
			.mediaType(MediaType.TEXT_HTML)
			.required()
			.readOnly()
			.maxLength(MAX_COMMENT_LENGTH)
			.create();

	public static final Field<Date> CREATED =
	Fields.newDateTimeField()
			.mapsTo(CommentFields.CREATED)
			.label("Date Created")
			.readOnly()
			.create();

	/**
	 * dateUpdated and user have no standard mapping and are identified only by these names, the
	 * same ones the attachment schema uses.
	 */
	public static final Field<Date> UPDATED =
	Fields.newDateTimeField()
			.label("Date Updated")
			.identity("dateUpdated")
			.readOnly()
			.create();

	public static final Field<PersonHandle> USER =
	Fields.newPersonHandleField()
			.label("Updated By User")
			.identity("user")
			.readOnly()
			.create();

	public static final Field<ValueWithLabel> PROJECT =
	Fields.newValueWithLabelField()
			.mapsTo(ArtifactFields.PROJECT)
			.readOnly()
			.create();
}
