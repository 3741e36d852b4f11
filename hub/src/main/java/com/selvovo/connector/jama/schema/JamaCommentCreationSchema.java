package com.selvovo.connector.jama.schema;

import com.selvovo.artifacts.schema.CommentFields;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.artifact.DefineArtifactCommentCreationSchemaOperation;
import com.selvovo.artifacts.spi.schema.Fields;
import com.selvovo.artifacts.types.RichText;
import com.selvovo.connector.jama.richtext.JamaHtmlLanguage;

/**
 * The artifact comment creation schema defines which fields in our workschema comment correspond to which fields in the
 * target system's schema.
 * 
 * 
 */
public class JamaCommentCreationSchema extends DefineArtifactCommentCreationSchemaOperation {
	/**
	 * Content is exchanged in the Jama HTML media type, so the text gets converted to it.
	 */
	public static final Field<RichText> COMMENT_TEXT = Fields.newRichTextField()
			.mapsTo(CommentFields.CONTENT).mediaType(JamaHtmlLanguage.MEDIA_TYPE_JAMA_HTML)
			.create();

	/**
	 * Writable here, unlike the read schema, so a new comment can name the comment it replies to.
	 */
	public static final Field<Long> IN_REPLY_TO = Fields.newLongField().mapsTo(JamaFieldTemplates.IN_REPLY_TO)
			.create();
}
