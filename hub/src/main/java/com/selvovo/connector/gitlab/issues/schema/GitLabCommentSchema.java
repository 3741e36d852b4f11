/*
 * Describes how GitLab comment JSON maps onto the generic comment fields: author, id, body,
 * creation time and the system flag. body and createdAt are public factories so the creation
 * schema can build writable versions of them.
 */
package com.selvovo.connector.gitlab.issues.schema;

import com.google.common.collect.ImmutableList;
import com.selvovo.artifacts.ArtifactSchemaScope;
import com.selvovo.artifacts.schema.CommentFields;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.artifact.DefineArtifactCommentSchemaOperation;
import com.selvovo.artifacts.spi.schema.DateTimeFieldBuilder;
import com.selvovo.artifacts.spi.schema.DefaultFieldBuilder;
import com.selvovo.artifacts.spi.schema.FieldBuilder;
import com.selvovo.artifacts.spi.schema.Fields;
import com.selvovo.artifacts.spi.schema.RichTextFieldBuilder;
import com.selvovo.artifacts.spi.schema.StringFieldBuilder;
import com.selvovo.artifacts.types.Comment;
import com.selvovo.artifacts.types.PersonHandle;

import java.util.List;
import java.util.stream.Stream;

public class GitLabCommentSchema extends DefineArtifactCommentSchemaOperation {


	@Override
	protected List<Field<?>> defineSchema(ArtifactSchemaScope context, Field<List<Comment>> baseField) {
		// The stream order fixes the field order in the returned list, and readOnly is applied
		// before create, so every field in this read schema is read-only.
		return Stream.of(author(), id(), body(), createdAt(), system()).map(FieldBuilder::readOnly)
				.<Field<?>> map(FieldBuilder::create).collect(ImmutableList.toImmutableList());
	}

	private static DefaultFieldBuilder<PersonHandle> author() {
		return Fields.newPersonHandleField().mapsTo(CommentFields.CREATOR).identity("author").label("Author");
	}

	public static RichTextFieldBuilder body() {
		return GitLabFields.newRichTextField().mapsTo(CommentFields.CONTENT).identity("body").label("Body").required();
	}

	public static DateTimeFieldBuilder createdAt() {
		return Fields.newDateTimeField().mapsTo(CommentFields.CREATED).identity("created_at").label("Created At");
	}

	/**
	 * Unlike the other builders, id sets no identity or label and only maps to the generic comment
	 * id.
	 */
	private static StringFieldBuilder id() {
		return Fields.newStringField().mapsTo(CommentFields.ID);
	}

	/**
	 * GitLab's system flag maps to the synthetic flag of a comment.
	 */
	private static DefaultFieldBuilder<Boolean> system() {
		return Fields.newBooleanField().mapsTo(CommentFields.SYNTHETIC).identity("system").label("System");
	}

}
