/*
 * Declares the single text field accepted when creating a comment, built by the same builder as
 * the read-only comment text.
 */
package com.selvovo.connector.trello.schema;

import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.artifact.DefineArtifactCommentCreationSchemaOperation;
import com.selvovo.artifacts.types.RichText;

public class TrelloCommentCreationSchema extends DefineArtifactCommentCreationSchemaOperation {

	public static final Field<RichText> TEXT = TrelloFieldBuilders.commentText().create();
}
