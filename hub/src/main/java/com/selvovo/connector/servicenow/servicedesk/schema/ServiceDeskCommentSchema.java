/*
 * Declares the comment schema as public static Field constants, each built with a Fields builder
 * chain and mapped onto a standard CommentFields entry. Every field is read-only, and only the ID
 * and the private flag are required.
 */
package com.selvovo.connector.servicenow.servicedesk.schema;

import com.selvovo.artifacts.schema.CommentFields;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.artifact.DefineArtifactCommentSchemaOperation;
import com.selvovo.artifacts.spi.schema.Fields;
import com.selvovo.artifacts.types.MediaType;
import com.selvovo.artifacts.types.PersonHandle;
import com.selvovo.artifacts.types.RichText;
import com.selvovo.connector.servicenow.servicedesk.ServiceDeskConstants;

import java.util.Date;
import java.util.concurrent.TimeUnit;

public class ServiceDeskCommentSchema extends DefineArtifactCommentSchemaOperation {

	/**
	 * The record's sys_id becomes the comment ID. It is required so that each comment can be told
	 * apart.
	 */
	public static final Field<String> SYS_ID = Fields.newStringField()//
			.mapsTo(CommentFields.ID)//
			.required()//
			.readOnly()//
			.create();

	/**
	 * Timestamps are held at whole-second precision, and Date.from turns
	 * ServiceDeskConstants.MIN_INSTANT into the lowest date the field accepts.
	 */
	public static final Field<Date> CREATED_DATE = Fields.newDateTimeField()//
			.mapsTo(CommentFields.CREATED)//
			.readOnly()//
			.constrainPrecision(TimeUnit.SECONDS)//
			.minValue(Date.from(ServiceDeskConstants.MIN_INSTANT))
			.create();

	/**
	 * The property flag marks this person handle as kept in string form rather than as a
	 * structured reference.
	 */
	public static final Field<PersonHandle> CREATED_BY = Fields.newPersonHandleField()//
			.mapsTo(CommentFields.CREATOR)//
			.readOnly()
			.property(ServiceDeskConstants.FIELD_PROPERTY_PERSON_STORED_AS_STRING, Boolean.TRUE)
			.create();

	/**
	 * The identity ties the content to the work_notes column, and the media type marks the text as
	 * plain rather than markup.
	 */
	public static final Field<RichText> CONTENT = Fields.newRichTextField()//
			.identity("work_notes")
			.mapsTo(CommentFields.CONTENT)//
			.mediaType(MediaType.TEXT_PLAIN)//
			.readOnly()//
			.create();

	/**
	 * Required, so every comment must state whether it is private.
	 */
	public static final Field<Boolean> PRIVATE = Fields.newBooleanField()//
			.mapsTo(CommentFields.PRIVATE)//
			.required()//
			.readOnly()//
			.create();

}
