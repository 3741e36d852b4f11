/*
 * Supplies builders for comment fields, each mapping a remote identity onto a common comment
 * field, and callers finish them with create. Creator, creation time and ID are already read-only
 * in the builder. Body and post stay writable so that the creation schema can use them.
 */
package com.selvovo.connector.clarizen.schema;

import com.selvovo.artifacts.schema.CommentFields;
import com.selvovo.artifacts.schema.Volatility;
import com.selvovo.artifacts.spi.schema.DateTimeFieldBuilder;
import com.selvovo.artifacts.spi.schema.DefaultFieldBuilder;
import com.selvovo.artifacts.spi.schema.Fields;
import com.selvovo.artifacts.spi.schema.RichTextFieldBuilder;
import com.selvovo.artifacts.spi.schema.StringFieldBuilder;
import com.selvovo.artifacts.types.MediaType;
import com.selvovo.artifacts.types.PersonHandle;

public class ClarizenCommentFieldBuilders {

	public static DefaultFieldBuilder<PersonHandle> createdBy() {
		return Fields.newPersonHandleField().mapsTo(CommentFields.CREATOR)
				.label("Created By").identity("CreatedBy").readOnly();
	}

	public static DateTimeFieldBuilder createdOn() {
		return Fields.newDateTimeField().mapsTo(CommentFields.CREATED)
				.label("Created On").identity("CreatedOn").readOnly();
	}

	public static StringFieldBuilder id() {
		// The ID is the item's "id", as an attachment's is; it has no label, unlike the other comment fields.
		return Fields.newStringField().mapsTo(CommentFields.ID).identity("id").readOnly().required();
	}

	public static RichTextFieldBuilder body() {
		// The body content is declared as HTML.
		return Fields.newRichTextField().mapsTo(CommentFields.CONTENT)
				.label("Body").identity("Body").mediaType(MediaType.TEXT_HTML);
	}

	// Non-html text field
	public static StringFieldBuilder post() {
		// Post maps to the in-reply-to field rather than to the content, and its volatility is
		// VOLATILE_WHEN_EMPTY.
		return Fields.newStringField()
				.mapsTo(CommentFields.IN_REPLY_TO).label("Post").identity("Post")
				.volatility(Volatility.VOLATILE_WHEN_EMPTY);
	}

}
