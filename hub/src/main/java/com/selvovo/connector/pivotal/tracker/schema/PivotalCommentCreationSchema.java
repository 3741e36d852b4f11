/*
 * Builds the comment creation schema from the artifact type in the scope. Every type gets required
 * plain text of up to 20000 characters and a creator field. Story and release types also get
 * commit identifier and commit type fields, each limited to 255 characters.
 */
package com.selvovo.connector.pivotal.tracker.schema;

import com.google.common.collect.ImmutableList;
import com.selvovo.artifacts.ArtifactSchemaScope;
import com.selvovo.artifacts.annotations.Blocking;
import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.schema.CommentFields;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.artifact.DefineArtifactCommentCreationSchemaOperation;
import com.selvovo.artifacts.spi.schema.Fields;
import com.selvovo.artifacts.types.Comment;
import com.selvovo.artifacts.types.MediaType;
import com.selvovo.artifacts.types.PersonHandle;
import com.selvovo.artifacts.types.RichText;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.pivotal.tracker.search.PivotalListFullTypeOptionsOperation;

import java.util.ArrayList;
import java.util.List;

public class PivotalCommentCreationSchema extends DefineArtifactCommentCreationSchemaOperation {
	public final static Field<RichText> TEXT = Fields.newRichTextField().mapsTo(CommentFields.CONTENT)
			.mediaType(MediaType.TEXT_PLAIN).required().maxLength(20000).create();
	public final static Field<PersonHandle> CREATOR = Fields.newPersonHandleField().mapsTo(CommentFields.CREATOR).create();
	public final static Field<String> COMMIT_IDENTIFIER = Fields.newStringField().label("Commit Identifier").identity(
			"commitIdentifier").maxLength(255).create();
	public final static Field<String> COMMIT_TYPE = Fields.newStringField().label("Commit Type").identity("commitType")
			.maxLength(255).create();

	/**
	 * These fields are used for all comment types; the commit fields in the next list are added
	 * only for stories and releases.
	 */
	private static final List<Field<?>> BASE_COMMENT_FIELDS = ImmutableList.<Field<?>> of(TEXT, CREATOR);
	private static final List<Field<?>> STORY_COMMENT_FIELDS = ImmutableList.<Field<?>> of(COMMIT_IDENTIFIER,
			COMMIT_TYPE);

	@Blocking
	protected List<Field<?>> defineSchema(ArtifactSchemaScope context, Field<List<Comment>> field) {
		ValueWithLabel type = context.getAttributeChecked(ArtifactFields.TYPE);
		// A new list is built on each call, so the shared immutable lists are never changed. For a
		// story the result is TEXT, CREATOR, COMMIT_IDENTIFIER and COMMIT_TYPE; any type other
		// than story or release gets only the first two.
		List<Field<?>> fields = new ArrayList<>();
		fields.addAll(BASE_COMMENT_FIELDS);

		if (type.equals(PivotalListFullTypeOptionsOperation.STORY_TYPE)
				|| type.equals(PivotalListFullTypeOptionsOperation.RELEASE_TYPE)) {
			fields.addAll(STORY_COMMENT_FIELDS);
		}

		return fields;
	}
}
