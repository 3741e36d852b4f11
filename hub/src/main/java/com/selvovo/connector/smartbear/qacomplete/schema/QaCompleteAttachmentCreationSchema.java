/*
 * Declares the fields accepted when uploading an attachment: a title stored as the attachment
 * description, a multi-line comments field, and a required file name that rejects certain
 * characters.
 */
package com.selvovo.connector.smartbear.qacomplete.schema;

import com.selvovo.artifacts.schema.AttachmentFields;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.Volatility;
import com.selvovo.artifacts.spi.artifact.DefineArtifactAttachmentCreationSchemaOperation;
import com.selvovo.artifacts.spi.schema.Fields;

public class QaCompleteAttachmentCreationSchema extends DefineArtifactAttachmentCreationSchemaOperation {
	/**
	 * Uses VOLATILE_WHEN_EMPTY volatility, the same setting the owner builder uses.
	 */
	public static final Field<String> TITLE =
	Fields.newStringField()
			.label("Title")
			.mapsTo(AttachmentFields.DESCRIPTION)
			.volatility(Volatility.VOLATILE_WHEN_EMPTY)
			.create();

	public static final Field<String> COMMENTS =
	Fields.newStringField()
			.identity("comments")
			.label("Comments")
			.withLineBreaks()
			.create();

	public static final Field<String> FILENAME =
	Fields.newStringField()
			.mapsTo(AttachmentFields.FILENAME)
			.illegalCharacters("#%:<>/?\\/*|\"")
			.required()
			.create();
}
