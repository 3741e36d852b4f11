/*
 * Describes an existing attachment as a set of read-only fields covering ids, file name, title,
 * comments, creation and update times, the updating user, a location URI and the owning project.
 * Most fields map onto AttachmentFields or ArtifactFields targets. Comments, dateUpdated and user
 * have no mapping and are known only by their identity and label.
 */
package com.selvovo.connector.smartbear.qacomplete.schema;

import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.schema.AttachmentFields;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.artifact.DefineArtifactAttachmentSchemaOperation;
import com.selvovo.artifacts.spi.schema.Fields;
import com.selvovo.artifacts.types.PersonHandle;
import com.selvovo.artifacts.types.ValueWithLabel;

import java.net.URI;
import java.util.Date;

/**
 * Schema for Attachment.
 */
public class QaCompleteAttachmentSchema extends DefineArtifactAttachmentSchemaOperation {

	public static final Field<String> ID =
	Fields.newStringField()
			.mapsTo(AttachmentFields.ID)
			.readOnly()
			.create();

	public static final Field<String> FILENAME =
	Fields.newStringField()
			.mapsTo(AttachmentFields.FILENAME)
			.readOnly()
			.create();

	/**
	 * Reads back the attachment description, which is where the creation schema's TITLE stores the
	 * title.
	 */
	public static final Field<String> TITLE =
	Fields.newStringField()
			.label("Title")
			.mapsTo(AttachmentFields.DESCRIPTION)
			.readOnly()
			.create();

	/**
	 * Unlike the creation schema's COMMENTS, this field sets no withLineBreaks option.
	 */
	public static final Field<String> COMMENTS =
	Fields.newStringField()
			.identity("comments")
			.label("Comments")
			.readOnly()
			.create();

	public static final Field<Date> CREATED =
	Fields.newDateTimeField()
			.mapsTo(AttachmentFields.CREATED)
			.label("Date Created")
			.readOnly()
			.create();

	public static final Field<Date> UPDATED =
	Fields.newDateTimeField()
			.label("Date Updated")
			.identity("dateUpdated")
			.readOnly()
			.create();

	public static final Field<PersonHandle> USER =
	Fields.newPersonHandleField()
			.label("Updated By User")
			.identity("user")
			.readOnly()
			.create();

	public static final Field<URI> LOCATION =
	Fields.newUriField()
			.mapsTo(AttachmentFields.LOCATION)
			.readOnly()
			.create();

	/**
	 * Built directly rather than through project(), so it is not required, unlike the PROJECT
	 * fields in the person schemas.
	 */
	public static final Field<ValueWithLabel> PROJECT =
	Fields.newValueWithLabelField()
			.mapsTo(ArtifactFields.PROJECT)
			.readOnly()
			.create();
}
