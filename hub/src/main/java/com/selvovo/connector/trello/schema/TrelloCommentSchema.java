/*
 * Describes comments read from Trello, mapping creator, creation date, id and text onto standard
 * comment fields, all read-only.
 */
package com.selvovo.connector.trello.schema;

import com.selvovo.artifacts.schema.CommentFields;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.artifact.DefineArtifactCommentSchemaOperation;
import com.selvovo.artifacts.spi.schema.Fields;
import com.selvovo.artifacts.types.PersonHandle;
import com.selvovo.artifacts.types.RichText;

import java.util.Date;

public class TrelloCommentSchema extends DefineArtifactCommentSchemaOperation {

	public static final Field<PersonHandle> CREATOR = Fields.newPersonHandleField().mapsTo(CommentFields.CREATOR)
			.identity("idMemberCreator").readOnly().create();

	public static final Field<Date> CREATED_DATE = Fields.newDateField().mapsTo(CommentFields.CREATED)
			.identity("date").label("Created Date").readOnly().create();

	/**
	 * No identity is set here, unlike the attachment ID, which uses id.
	 */
	public static final Field<String> ID = Fields.newStringField().mapsTo(CommentFields.ID).readOnly().create();

	/**
	 * Shares its builder with TrelloCommentCreationSchema, where the text stays writable.
	 */
	public static final Field<RichText> TEXT = TrelloFieldBuilders.commentText().readOnly().create();
}
