/*
 * Decides which comment fields can be filled in when a comment is created, based on the artifact
 * type in the scope. A task comment takes only its plain-text content, while comments on other
 * types also take an author and a creation date.
 */
package com.selvovo.connector.hp.ppm.schema;

import com.google.common.collect.ImmutableList;
import com.selvovo.artifacts.ArtifactSchemaScope;
import com.selvovo.artifacts.annotations.Blocking;
import com.selvovo.artifacts.schema.CommentFields;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.artifact.DefineArtifactCommentCreationSchemaOperation;
import com.selvovo.artifacts.spi.schema.Fields;
import com.selvovo.artifacts.types.Comment;
import com.selvovo.artifacts.types.MediaType;
import com.selvovo.artifacts.types.PersonHandle;
import com.selvovo.artifacts.types.RichText;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.hp.ppm.options.HpPpmTypeOptionsOperation;

import java.util.Date;
import java.util.List;

public class HpPpmCommentCreationSchema extends DefineArtifactCommentCreationSchemaOperation {

	public static final Field<RichText> CONTENT = Fields.newRichTextField().mapsTo(CommentFields.CONTENT)
			.mediaType(MediaType.TEXT_PLAIN).create();

	/**
	 * Carries the label "Author" but maps to the generic creator field of a comment.
	 */
	public static final Field<PersonHandle> AUTHOR = Fields.newPersonHandleField().mapsTo(CommentFields.CREATOR)
			.label("Author").create();

	/**
	 * Settable here, unlike the read-only CREATED field in HpPpmCommentSchema.
	 */
	public static final Field<Date> CREATED = Fields.newDateTimeField().mapsTo(CommentFields.CREATED).create();

	@Override
	@Blocking
	protected List<Field<?>> defineSchema(ArtifactSchemaScope context,
			Field<List<Comment>> commentsContainerFieldReference) {
		ValueWithLabel type = context.getAttributeChecked(HpPpmFields.TYPE);
		// The choice rests on the type alone; commentsContainerFieldReference plays no part in it.
		if (type.equals(HpPpmTypeOptionsOperation.TASK_TYPE)) {
			return ImmutableList.of(CONTENT);
		} else {
			return ImmutableList.of(CONTENT, AUTHOR, CREATED);
		}
	}
}
