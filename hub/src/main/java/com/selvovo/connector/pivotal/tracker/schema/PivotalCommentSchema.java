/*
 * Defines which fields a Pivotal comment exposes, chosen per artifact type. Every comment gets the
 * seven base fields: identity, owning story or epic, text, creator and timestamps. When the
 * artifact's type equals the story or release option, the two commit fields are appended after
 * them. The field list is rebuilt on each call to defineSchema.
 */
package com.selvovo.connector.pivotal.tracker.schema;

import com.google.common.collect.ImmutableList;
import com.selvovo.artifacts.ArtifactSchemaScope;
import com.selvovo.artifacts.annotations.Blocking;
import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.schema.CommentFields;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.artifact.DefineArtifactCommentSchemaOperation;
import com.selvovo.artifacts.spi.schema.Fields;
import com.selvovo.artifacts.types.Comment;
import com.selvovo.artifacts.types.MediaType;
import com.selvovo.artifacts.types.PersonHandle;
import com.selvovo.artifacts.types.RichText;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.pivotal.tracker.search.PivotalListFullTypeOptionsOperation;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class PivotalCommentSchema extends DefineArtifactCommentSchemaOperation {
	public static final Field<String> ID = Fields.newStringField().mapsTo(CommentFields.ID).required().readOnly().create();
	public static final Field<String> STORY_ID = Fields.newStringField().label("Story Id").identity("storyId").readOnly()
			.create();
	public static final Field<String> EPIC_ID = Fields.newStringField().label("Epic Id").identity("epicId").readOnly()
			.create();
	public static final Field<RichText> TEXT = Fields.newRichTextField().mapsTo(CommentFields.CONTENT).mediaType(
			MediaType.TEXT_PLAIN).required().readOnly().maxLength(20000).create();
	public static final Field<PersonHandle> CREATOR = Fields.newPersonHandleField().mapsTo(CommentFields.CREATOR).required()
			.readOnly().create();
	public static final Field<Date> CREATED_AT = Fields.newDateTimeField().label("Created At").mapsTo(CommentFields.CREATED)
			.required().readOnly().create();
	/**
	 * The commit fields are capped by maxLength(255) and reach the schema only through
	 * STORY_COMMENT_FIELDS, so only story and release types ever expose them.
	 */
	public static final Field<String> COMMIT_IDENTIFIER = Fields.newStringField().label("Commit Identifier").identity(
			"commitIdentifier").readOnly().maxLength(255).create();
	public static final Field<String> COMMIT_TYPE = Fields.newStringField().label("Commit Type").identity("commitType")
			.readOnly().maxLength(255).create();

	private static final List<Field<?>> BASE_COMMENT_FIELDS = ImmutableList.of(ID, STORY_ID, EPIC_ID, TEXT, CREATOR,
			CREATED_AT, PivotalFields.UPDATED_AT);

	private static final List<Field<?>> STORY_COMMENT_FIELDS = ImmutableList.of(PivotalCommentSchema.COMMIT_IDENTIFIER,
			PivotalCommentSchema.COMMIT_TYPE);

	@Override
	@Blocking
	protected List<Field<?>> defineSchema(ArtifactSchemaScope context, Field<List<Comment>> field) {
		// The artifact's type attribute decides the result: a story or release type yields nine
		// fields, and any other type yields just the seven base fields.
		ValueWithLabel type = context.getAttributeChecked(ArtifactFields.TYPE);

		// A fresh ArrayList is needed because both constants are immutable lists; addAll copies
		// their elements, keeping base fields first and commit fields after them.
		List<Field<?>> fields = new ArrayList<Field<?>>();
		fields.addAll(BASE_COMMENT_FIELDS);
		if (type.equals(PivotalListFullTypeOptionsOperation.STORY_TYPE)
				|| type.equals(PivotalListFullTypeOptionsOperation.RELEASE_TYPE)) {
			fields.addAll(STORY_COMMENT_FIELDS);
		}

		return fields;
	}

}
