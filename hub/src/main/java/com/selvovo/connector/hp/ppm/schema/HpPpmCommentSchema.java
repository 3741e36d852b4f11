/*
 * Lists the comment fields shown on an existing artifact, all of them read-only. Task comments
 * expose only their plain-text content, and comments on other types also expose their creation
 * date. Unlike HpPpmCommentCreationSchema, it has no author field.
 */
package com.selvovo.connector.hp.ppm.schema;

import com.google.common.collect.ImmutableList;
import com.selvovo.artifacts.ArtifactSchemaScope;
import com.selvovo.artifacts.annotations.Blocking;
import com.selvovo.artifacts.schema.CommentFields;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.artifact.DefineArtifactCommentSchemaOperation;
import com.selvovo.artifacts.spi.schema.Fields;
import com.selvovo.artifacts.types.Comment;
import com.selvovo.artifacts.types.MediaType;
import com.selvovo.artifacts.types.RichText;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.hp.ppm.options.HpPpmTypeOptionsOperation;

import java.util.Date;
import java.util.List;

public class HpPpmCommentSchema extends DefineArtifactCommentSchemaOperation {

	/**
	 * Marked readOnly, so existing comment text is shown but cannot be edited through this schema;
	 * CONTENT in HpPpmCommentCreationSchema is its writable counterpart.
	 */
	public static final Field<RichText> CONTENT = Fields.newRichTextField().mapsTo(CommentFields.CONTENT)
			.mediaType(MediaType.TEXT_PLAIN).readOnly().create();

	public static final Field<Date> CREATED = Fields.newDateTimeField().mapsTo(CommentFields.CREATED).readOnly()
			.create();

	@Override
	@Blocking
	protected List<Field<?>> defineSchema(ArtifactSchemaScope context,
			Field<List<Comment>> commentsContainerFieldReference) {
		ValueWithLabel type = context.getAttributeChecked(HpPpmFields.TYPE);
		if (type.equals(HpPpmTypeOptionsOperation.TASK_TYPE)) {
			return ImmutableList.of(CONTENT);
		} else {
			return ImmutableList.of(CONTENT, CREATED);
		}
	}

}
