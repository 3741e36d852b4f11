/*
 * Declares the one field needed to add a comment: required HTML rich text stored as the comment
 * content, capped at the same length as the read schema's DESCRIPTION.
 */
package com.selvovo.connector.smartbear.qacomplete.schema;

import com.selvovo.artifacts.schema.CommentFields;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.artifact.DefineArtifactCommentCreationSchemaOperation;
import com.selvovo.artifacts.spi.schema.Fields;
import com.selvovo.artifacts.types.MediaType;
import com.selvovo.artifacts.types.RichText;

public class QaCompleteCommentCreationSchema extends DefineArtifactCommentCreationSchemaOperation {

	public static final Field<RichText> DESCRIPTION =
	Fields.newRichTextField()
			.label("Description")
			.mapsTo(CommentFields.CONTENT)
			.mediaType(MediaType.TEXT_HTML)
			.required()
			.maxLength(QaCompleteCommentSchema.MAX_COMMENT_LENGTH)
			.create();
}
