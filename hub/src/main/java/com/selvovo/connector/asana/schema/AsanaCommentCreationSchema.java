/*
 * Defines what is accepted when creating a comment: only the required rich-text body, limited in
 * size and tagged with the Asana HTML media type.
 */
package com.selvovo.connector.asana.schema;

import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.artifact.DefineArtifactCommentCreationSchemaOperation;
import com.selvovo.artifacts.types.RichText;

public class AsanaCommentCreationSchema extends DefineArtifactCommentCreationSchemaOperation {

	public static final Field<RichText> HTML_TEXT = AsanaCommentFields.htmlText().create();
}
