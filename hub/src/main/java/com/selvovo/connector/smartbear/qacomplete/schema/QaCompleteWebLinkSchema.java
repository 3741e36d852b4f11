/*
 * Declares the fixed fields of a QA Complete web link, each one required and read-only. ID, file
 * name, title and date created map onto standard web-link fields through mapsTo. Comments, date
 * updated and updated by carry their own identities instead. The shared project field is reused
 * here as read-only.
 */
package com.selvovo.connector.smartbear.qacomplete.schema;

import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.WebLinkFields;
import com.selvovo.artifacts.spi.artifact.DefineArtifactWebLinkSchemaOperation;
import com.selvovo.artifacts.spi.schema.Fields;
import com.selvovo.artifacts.types.MediaType;
import com.selvovo.artifacts.types.PersonHandle;
import com.selvovo.artifacts.types.RichText;
import com.selvovo.artifacts.types.ValueWithLabel;

import java.net.URI;
import java.util.Date;

public class QaCompleteWebLinkSchema extends DefineArtifactWebLinkSchemaOperation {
	public static final Field<String> ID = Fields.newStringField().mapsTo(WebLinkFields.ID).label("ID").required()
			.readOnly().create();

	/**
	 * The raw Field cast narrows the builder's result to Field<URI>; COMMENTS uses the same cast
	 * for Field<RichText>.
	 */
	public static final Field<URI> FILE_NAME = (Field) Fields.newUriField().mapsTo(WebLinkFields.LOCATION)
			.label("File Name").required().readOnly().create();

	public static final Field<String> TITLE = Fields.newStringField().mapsTo(WebLinkFields.LABEL).label("Title")
			.required().readOnly().create();

	/**
	 * Comment text is declared as HTML rich text.
	 */
	public static final Field<RichText> COMMENTS = (Field) Fields.newRichTextField().identity("comments")
			.label("Comments").required().readOnly().mediaType(MediaType.TEXT_HTML).create();

	public static final Field<Date> DATE_CREATED = Fields.newDateTimeField().mapsTo(WebLinkFields.CREATED)
			.label("Date Created").required().readOnly().create();

	public static final Field<Date> DATE_UPDATED = Fields.newDateTimeField().identity("dateUpdated")
			.label("Date Updated").required().readOnly().create();

	public static final Field<PersonHandle> UPDATED_BY = Fields.newPersonHandleField().label("Updated By")
			.identity("updatedBy").required().readOnly().create();

	public static final Field<ValueWithLabel> PROJECT = QaCompleteFieldBuilders.project().readOnly().create();
}
