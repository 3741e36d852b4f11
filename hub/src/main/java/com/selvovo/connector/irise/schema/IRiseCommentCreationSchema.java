/*
 * Gives the fields offered when creating a comment: text, creator and reply target. All three come
 * from IRiseCommentFields, so unlike the read schema they stay writable, and only the text is
 * required.
 */
package com.selvovo.connector.irise.schema;

import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.artifact.DefineArtifactCommentCreationSchemaOperation;
import com.selvovo.artifacts.types.PersonHandle;
import com.selvovo.artifacts.types.RichText;

public class IRiseCommentCreationSchema extends DefineArtifactCommentCreationSchemaOperation {

	public static final Field<RichText> COMMENT_TEXT = IRiseCommentFields.TEXT;

	public static final Field<PersonHandle> CREATOR = IRiseCommentFields.CREATOR;

	public static final Field<String> IN_REPLY_TO = IRiseCommentFields.IN_REPLY_TO;

}
