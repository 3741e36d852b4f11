/*
 * Declares comment fields in pairs: a required read-only form for reading comments and a writable
 * form for creating them. Each pair shares one identity, so values set on creation land on the
 * same attributes that are read back.
 */
package com.selvovo.connector.zendesk.schema;

import com.selvovo.artifacts.schema.CommentFields;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.schema.Fields;
import com.selvovo.artifacts.types.MediaType;
import com.selvovo.artifacts.types.PersonHandle;
import com.selvovo.artifacts.types.RichText;

import java.util.Date;

public class ZendeskCommentFields {

	/**
	 * Has no identity, unlike the other mapped fields here.
	 */
	public static final Field<String> ID = Fields.newStringField().mapsTo(CommentFields.ID).required().readOnly()
			.create();
	/**
	 * Not marked required, so a new comment may omit its author, whereas the read form AUTHOR is
	 * required.
	 */
	public static final Field<PersonHandle> AUTHOR_CREATION = Fields.newPersonHandleField()
			.mapsTo(CommentFields.CREATOR).identity("author_id").create();
	public static final Field<PersonHandle> AUTHOR = Fields.newPersonHandleField().mapsTo(CommentFields.CREATOR)
			.identity("author_id").required().readOnly().create();
	/**
	 * Plain text in both forms and required even on creation.
	 */
	public static final Field<RichText> BODY_CREATION = Fields.newRichTextField().mapsTo(CommentFields.CONTENT)
			.identity("body").mediaType(MediaType.TEXT_PLAIN).required().create();
	public static final Field<RichText> BODY = Fields.newRichTextField().mapsTo(CommentFields.CONTENT)
			.identity("body").mediaType(MediaType.TEXT_PLAIN).required().readOnly().create();
	/**
	 * Identity is copied from the generic private field, so both private fields follow it.
	 */
	public static final Field<Boolean> PRIVATE = Fields.newBooleanField().mapsTo(CommentFields.PRIVATE)
			.identity(CommentFields.PRIVATE.getIdentity()).required().readOnly().create();
	public static final Field<Boolean> PRIVATE_CREATION = Fields.newBooleanField().mapsTo(CommentFields.PRIVATE)
			.identity(CommentFields.PRIVATE.getIdentity()).create();
	public static final Field<Date> CREATED_AT = Fields.newDateTimeField().mapsTo(CommentFields.CREATED)
			.identity("created_at").required().readOnly().create();
	/**
	 * Neither required nor given an identity, and it has no creation counterpart.
	 */
	public static final Field<Boolean> SYNTHETIC = Fields.newBooleanField().mapsTo(CommentFields.SYNTHETIC).readOnly()
			.create();
}
