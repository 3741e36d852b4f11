/*
 * Fields accepted when creating a comment: rich-text content, an author and a reply target. They
 * come from the same builders as the read-only comment schema.
 */
package com.selvovo.connector.sparxsystems.procloudserver.schema;

import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.artifact.DefineArtifactCommentCreationSchemaOperation;
import com.selvovo.artifacts.types.RichText;

public class ProCloudServerCommentCreationSchema extends DefineArtifactCommentCreationSchemaOperation {

	public static final Field<RichText> CONTENT = ProCloudServerFieldBuilders.commentContent().create();

	public static final Field<String> AUTHOR = ProCloudServerFieldBuilders.commentAuthor().create();

	public static final Field<String> IN_REPLY_TO = ProCloudServerFieldBuilders.commentReply().create();

}
