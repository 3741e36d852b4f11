/*
 * Lists the read schema of a comment: its id, text, author and creation time. All four fields are
 * read-only, and the id, author and creation time are also required.
 */
package com.selvovo.connector.leankit.schema;

import com.selvovo.artifacts.schema.CommentFields;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.artifact.DefineArtifactCommentSchemaOperation;
import com.selvovo.artifacts.spi.schema.Fields;
import com.selvovo.artifacts.types.PersonHandle;
import com.selvovo.artifacts.types.RichText;
import com.selvovo.connector.leankit.AgilePlaceMarkupLanguage;

import java.util.Date;

public class LeanKitCommentSchema extends DefineArtifactCommentSchemaOperation {

	public static final Field<String> ID = Fields.newStringField().mapsTo(CommentFields.ID).identity("id").required().readOnly().create();
	/**
	 * Same identity, media type and 4000 limit as the creation schema's content, but not required
	 * when read.
	 */
	public static final Field<RichText> CONTENT = Fields.newRichTextField().identity("text").mapsTo(CommentFields.CONTENT).mediaType(AgilePlaceMarkupLanguage.MEDIA_TYPE).maxLength(4000).readOnly().create();
	public static final Field<PersonHandle> CREATED_BY = Fields.newPersonHandleField().identity("createdBy").mapsTo(CommentFields.CREATOR).required().readOnly().create();
	public static final Field<Date> CREATED_AT = Fields.newDateTimeField().mapsTo(CommentFields.CREATED).identity("createdOn").required().readOnly().create();

}
