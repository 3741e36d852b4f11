/*
 * Declares attachment fields, each mapped to a generic attachment field or labelled, and keyed by
 * a Zendesk identity string. Read fields are required and read-only; the file name and author also
 * have a writable creation variant that reuses the read field's identity, so both address the same
 * attribute.
 */
package com.selvovo.connector.zendesk.schema;

import com.selvovo.artifacts.schema.AttachmentFields;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.Volatility;
import com.selvovo.artifacts.spi.schema.Fields;
import com.selvovo.artifacts.types.PersonHandle;

import java.net.URI;
import java.util.Date;
import java.util.concurrent.TimeUnit;

public class ZendeskAttachmentFields {

	// Characters not accepted in attachment file names
	private static final String ILLEGAL_FILENAME_CHARACTERS = "\u200F\u200E+&;\\/";

	/**
	 * The attachment ID is a string, unlike the numeric ticket ID in ZendeskFields.
	 */
	public static final Field<String> ID = Fields.newStringField().mapsTo(AttachmentFields.ID).identity("id")
			.required().readOnly().create();
	public static final Field<String> FILENAME = Fields.newStringField().mapsTo(AttachmentFields.FILENAME)
			.identity("file_name").illegalCharacters(ILLEGAL_FILENAME_CHARACTERS).required().readOnly().create();
	/**
	 * Shares FILENAME's identity and character rule but drops readOnly so a creator may set it.
	 * Static fields initialise in declaration order, so FILENAME must stay declared above this
	 * line or getIdentity would be called on null.
	 */
	public static final Field<String> FILENAME_CREATION = Fields.newStringField().mapsTo(AttachmentFields.FILENAME)
			.identity(FILENAME.getIdentity()).illegalCharacters(ILLEGAL_FILENAME_CHARACTERS).required().create();
	public static final Field<URI> CONTENT_URL = Fields.newUriField().mapsTo(AttachmentFields.LOCATION)
			.label("Content URL").identity("content_url").required().readOnly().create();
	/**
	 * Has no generic attachment mapping, so it carries its own label.
	 */
	public static final Field<String> CONTENT_TYPE = Fields.newStringField().label("Content Type")
			.identity("content_type").required().readOnly().create();
	public static final Field<PersonHandle> AUTHOR = Fields.newPersonHandleField().mapsTo(AttachmentFields.CREATOR)
			.identity("author_id").required().readOnly().create();
	/**
	 * Not required and volatile when empty; like FILENAME_CREATION it relies on AUTHOR being
	 * declared above it.
	 */
	public static final Field<PersonHandle> AUTHOR_CREATION = Fields.newPersonHandleField()
			.mapsTo(AttachmentFields.CREATOR).identity(AUTHOR.getIdentity()).volatility(Volatility.VOLATILE_WHEN_EMPTY)
			.create();
	public static final Field<Long> SIZE = Fields.newLongField().mapsTo(AttachmentFields.SIZE).identity("size")
			.required().readOnly().create();
	/**
	 * Precision is constrained to seconds; the comment CREATED_AT in ZendeskCommentFields has no
	 * such constraint.
	 */
	public static final Field<Date> CREATED_AT = Fields.newDateTimeField().mapsTo(AttachmentFields.CREATED)
			.identity("created_at").constrainPrecision(TimeUnit.SECONDS).required().readOnly().create();
}
