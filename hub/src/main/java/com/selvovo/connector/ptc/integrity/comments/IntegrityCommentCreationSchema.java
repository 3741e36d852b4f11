/*
 * Defines the comment-creation schema: one required plain-text content field, mapped to the
 * generic comment content and capped at 31700 characters.
 */
package com.selvovo.connector.ptc.integrity.comments;

import com.selvovo.artifacts.schema.CommentFields;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.artifact.DefineArtifactCommentCreationSchemaOperation;
import com.selvovo.artifacts.spi.schema.Fields;
import com.selvovo.artifacts.types.MediaType;
import com.selvovo.artifacts.types.RichText;

public class IntegrityCommentCreationSchema extends DefineArtifactCommentCreationSchemaOperation {

	public static final Field<RichText> CONTENT = Fields.newRichTextField().mapsTo(CommentFields.CONTENT)
			.mediaType(MediaType.TEXT_PLAIN).required().maxLength(31700).create();
}
