/*
 * Defines a comment's text as the only field for creating a comment. It is required, written in
 * AgilePlace markup under "text", and limited to 4000 characters.
 */
package com.selvovo.connector.leankit.schema;

import com.selvovo.artifacts.schema.CommentFields;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.artifact.DefineArtifactCommentCreationSchemaOperation;
import com.selvovo.artifacts.spi.schema.Fields;
import com.selvovo.artifacts.types.RichText;
import com.selvovo.connector.leankit.AgilePlaceMarkupLanguage;

public class LeanKitCommentCreationSchema extends DefineArtifactCommentCreationSchemaOperation {
	public static final Field<RichText> CONTENT = Fields.newRichTextField().identity("text").mapsTo(CommentFields.CONTENT).mediaType(AgilePlaceMarkupLanguage.MEDIA_TYPE).maxLength(4000).required().create();
}
