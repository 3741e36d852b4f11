/*
 * Declares the schema for existing comments: a read-only author mapped to the comment creator and
 * read-only plain-text content; IntegrityPostCommentsOperation reads CONTENT from here when
 * converting new comments.
 */
package com.selvovo.connector.ptc.integrity.comments;

import com.selvovo.artifacts.schema.CommentFields;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.artifact.DefineArtifactCommentSchemaOperation;
import com.selvovo.artifacts.spi.schema.Fields;
import com.selvovo.artifacts.types.MediaType;
import com.selvovo.artifacts.types.PersonHandle;
import com.selvovo.artifacts.types.RichText;

public class IntegrityCommentSchema extends DefineArtifactCommentSchemaOperation {

	public static final Field<PersonHandle> AUTHOR = Fields.newPersonHandleField().mapsTo(CommentFields.CREATOR)
			.readOnly().create();
	public static final Field<RichText> CONTENT = Fields.newRichTextField().mapsTo(CommentFields.CONTENT)
			.mediaType(MediaType.TEXT_PLAIN).readOnly().create();
}
