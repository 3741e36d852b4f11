/*
 * Declares the fields a client supplies when adding a Bugzilla comment: required plain-text
 * content under "comment", capped at 65535 characters, and a privacy flag under "is_private".
 */
package com.selvovo.connector.mozilla.bugzilla.schema;

import com.selvovo.artifacts.schema.CommentFields;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.artifact.DefineArtifactCommentCreationSchemaOperation;
import com.selvovo.artifacts.spi.schema.Fields;
import com.selvovo.artifacts.types.MediaType;
import com.selvovo.artifacts.types.RichText;

public class BugzillaCommentCreationSchema extends DefineArtifactCommentCreationSchemaOperation {

	public static final Field<RichText> COMMENT = Fields.newRichTextField().mapsTo(CommentFields.CONTENT)
			.identity("comment").mediaType(MediaType.TEXT_PLAIN).maxLength(65535)
			.required().create();
	/**
	 * Not marked required, so a comment can be created without stating its privacy.
	 */
	public static final Field<Boolean> IS_PRIVATE = Fields.newBooleanField().mapsTo(CommentFields.PRIVATE)
			.identity("is_private").create();
}
