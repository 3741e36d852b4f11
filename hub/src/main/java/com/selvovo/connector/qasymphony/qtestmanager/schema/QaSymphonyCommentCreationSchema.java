/*
 * Declares the one field needed to create a comment: its content, plain-text rich text that must
 * be supplied.
 */
package com.selvovo.connector.qasymphony.qtestmanager.schema;

import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.artifact.DefineArtifactCommentCreationSchemaOperation;
import com.selvovo.artifacts.types.RichText;

public class QaSymphonyCommentCreationSchema extends DefineArtifactCommentCreationSchemaOperation {
	public static final Field<RichText> CONTENT = QaSymphonyFieldBuilders.commentContent().required().create();
}
