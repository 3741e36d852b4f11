/*
 * Holds the shared comment field builders, each mapping a generic comment field to a Remedy
 * identity. The schema classes in this package call copy() on them and then add their own Remedy
 * field names and their own read-only or required flags.
 */
package com.selvovo.connector.bmc.remedy.comment;

import com.selvovo.artifacts.schema.CommentFields;
import com.selvovo.artifacts.spi.schema.DateTimeFieldBuilder;
import com.selvovo.artifacts.spi.schema.DefaultFieldBuilder;
import com.selvovo.artifacts.spi.schema.Fields;
import com.selvovo.artifacts.spi.schema.RichTextFieldBuilder;
import com.selvovo.artifacts.spi.schema.StringFieldBuilder;
import com.selvovo.artifacts.types.MediaType;
import com.selvovo.artifacts.types.PersonHandle;

class RemedyCommentFields {
	/**
	 * ID and CREATED_DATE are required here, CONTENT is plain text, and CREATED_BY and PRIVATE
	 * carry no required flag.
	 */
	static final StringFieldBuilder ID = Fields.newStringField().mapsTo(CommentFields.ID).identity("WorkInfoId")
			.required().withLineBreaks();
	static final DateTimeFieldBuilder CREATED_DATE = Fields.newDateTimeField().mapsTo(CommentFields.CREATED)
			.identity("WorkInfoSubmitDate").required();
	static final RichTextFieldBuilder CONTENT = Fields.newRichTextField().mapsTo(CommentFields.CONTENT)
			.identity("WorkInfoNotes").mediaType(MediaType.TEXT_PLAIN);
	static final DefaultFieldBuilder<PersonHandle> CREATED_BY = Fields.newPersonHandleField()
			.mapsTo(CommentFields.CREATOR).identity("WorkInfoSubmitter");
	static final DefaultFieldBuilder<Boolean> PRIVATE = Fields.newBooleanField().mapsTo(CommentFields.PRIVATE)
			.identity("View Access");

	/**
	 * Holds only static builders and is never instantiated.
	 */
	private RemedyCommentFields() {
	}
}
