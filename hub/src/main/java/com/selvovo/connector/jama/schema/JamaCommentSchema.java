/*
 * Declares comment fields as they are read back, every one read-only. CONTENT uses the same Jama
 * HTML media type as the comment creation schema. IN_REPLY_TO shares its template with the
 * creation schema, so a value written on create matches the one read here.
 */
package com.selvovo.connector.jama.schema;

import com.selvovo.artifacts.schema.CommentFields;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.artifact.DefineArtifactCommentSchemaOperation;
import com.selvovo.artifacts.spi.schema.Fields;
import com.selvovo.artifacts.types.PersonHandle;
import com.selvovo.artifacts.types.RichText;
import com.selvovo.connector.jama.richtext.JamaHtmlLanguage;

import java.util.Date;

/**
 * The artifact comment schema defines which fields in our workschema comment correspond to which fields in the target
 * system's schema.
 * 
 * 
 */
public class JamaCommentSchema extends DefineArtifactCommentSchemaOperation {
	/**
	 * This is the only required field in the schema. It maps to the COMMENT_ID template, which
	 * binds it to the standard comment id.
	 */
	public static final Field<Long> ID = Fields.newLongField().mapsTo(JamaFieldTemplates.COMMENT_ID).readOnly()
			.required().create();
	public static final Field<Date> CREATED = Fields.newDateTimeField()
			.mapsTo(CommentFields.CREATED).readOnly().create();
	public static final Field<PersonHandle> CREATOR = Fields.newPersonHandleField()
			.mapsTo(CommentFields.CREATOR).readOnly().create();
	public static final Field<RichText> CONTENT = Fields.newRichTextField()
			.mapsTo(CommentFields.CONTENT).mediaType(JamaHtmlLanguage.MEDIA_TYPE_JAMA_HTML)
			.readOnly().create();
	/**
	 * Holds the id of the parent comment as a Long.
	 */
	public static final Field<Long> IN_REPLY_TO = Fields.newLongField().mapsTo(JamaFieldTemplates.IN_REPLY_TO)
			.readOnly().create();

}
