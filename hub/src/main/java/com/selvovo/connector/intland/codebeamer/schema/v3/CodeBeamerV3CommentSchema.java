/*
 * Declares the v3 comment fields as public constants, and every one is read-only. ID and
 * CREATED_DATE are also required, while the content, reply target and creator fields are not.
 */
package com.selvovo.connector.intland.codebeamer.schema.v3;

import com.selvovo.artifacts.schema.CommentFields;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.artifact.DefineArtifactCommentSchemaOperation;
import com.selvovo.artifacts.spi.schema.Fields;
import com.selvovo.artifacts.types.PersonHandle;
import com.selvovo.artifacts.types.RichText;
import com.selvovo.connector.intland.codebeamer.schema.CodeBeamerFieldBuilders;

import java.util.Date;

public class CodeBeamerV3CommentSchema extends DefineArtifactCommentSchemaOperation {

	public static final Field<String> ID = Fields.newStringField().mapsTo(CommentFields.ID).required().readOnly()
			.create();

	public static final Field<RichText> CONTENT_READ_ONLY = CodeBeamerFieldBuilders
			.createCommentContentFieldBuilder().readOnly().create();

	public static final Field<String> IN_REPLY_TO_READ_ONLY = CodeBeamerFieldBuilders
			.createCommentInReplyToFieldBuilder().readOnly().create();

	/**
	 * Built as a date field, not a date-time field like the attachment creation date.
	 */
	public static final Field<Date> CREATED_DATE = Fields.newDateField().mapsTo(CommentFields.CREATED)
			.required().readOnly().create();

	public static final Field<PersonHandle> CREATOR_READ_ONLY = Fields.newPersonHandleField()
			.mapsTo(CommentFields.CREATOR).readOnly().create();
}
