package com.selvovo.artifacts.schema;

import com.selvovo.artifacts.types.PersonHandle;
import com.selvovo.artifacts.types.RichText;

import java.util.Date;

/**
 * The field templates of comments.
 */
public final class CommentFields {

	public static final FieldTemplate<RichText> CONTENT = FieldTemplate
			.newFieldTemplate(StandardFields.COMMENT_CONTENT, "commentContent", "Content");

	/**
	 * Equal to AttachmentFields.CREATED, and CREATOR likewise equals AttachmentFields.CREATOR,
	 * because equality looks only at identity and standard field.
	 */
	public static final FieldTemplate<Date> CREATED = FieldTemplate
			.newFieldTemplate(StandardFields.CREATED, "created", "Created");

	public static final FieldTemplate<PersonHandle> CREATOR = FieldTemplate
			.newFieldTemplate(StandardFields.CREATOR, "creator", "Creator");

	public static final FieldTemplate<String> ID = FieldTemplate
			.newFieldTemplate(StandardFields.COMMENT_ID, "commentId", "ID");

	public static final FieldTemplate<String> IN_REPLY_TO = FieldTemplate
			.newFieldTemplate(StandardFields.COMMENT_IN_REPLY_TO, "commentInReplyTo", "In Reply To");

	public static final FieldTemplate<Boolean> PRIVATE = FieldTemplate
			.newFieldTemplate(StandardFields.COMMENT_PRIVATE, "commentPrivate", "Private");

	/**
	 * Equal to AttachmentFields.SYNTHETIC: the same identity and no standard field on either.
	 */
	public static final FieldTemplate<Boolean> SYNTHETIC = FieldTemplate.newFieldTemplate("synthetic", "Synthetic");

	private CommentFields() {
	}
}
