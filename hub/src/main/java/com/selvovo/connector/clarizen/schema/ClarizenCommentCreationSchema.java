/*
 * Declares the comment creation fields: an HTML rich-text body, and a plain-text post mapped to
 * the in-reply-to comment field, which is volatile when empty.
 */
package com.selvovo.connector.clarizen.schema;

import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.artifact.DefineArtifactCommentCreationSchemaOperation;
import com.selvovo.artifacts.types.RichText;

public class ClarizenCommentCreationSchema extends DefineArtifactCommentCreationSchemaOperation {

	public static final Field<RichText> BODY = ClarizenCommentFieldBuilders.body().create();
	public static final Field<String> POST = ClarizenCommentFieldBuilders.post().create();

}
