/*
 * Declares the fields of an existing TestRail attachment, all read-only and each mapped to a
 * standard attachment field: name, ID, size, creation time and creator.
 */
package com.selvovo.connector.gurock.testrail.schema;

import com.selvovo.artifacts.schema.AttachmentFields;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.artifact.DefineArtifactAttachmentSchemaOperation;
import com.selvovo.artifacts.spi.schema.Fields;
import com.selvovo.artifacts.types.PersonHandle;

import java.util.Date;

public class TestRailAttachmentSchema extends DefineArtifactAttachmentSchemaOperation {
	/**
	 * Uses the same illegal characters as the creation schema (slash, backslash, double quote), so
	 * both schemas apply one rule to names.
	 */
	public static final Field<String> NAME = Fields.newStringField().mapsTo(AttachmentFields.FILENAME).label("Name")
			.identity("name").illegalCharacters("/\\\"").readOnly().create();
	public static final Field<String> ID = Fields.newStringField().mapsTo(AttachmentFields.ID).label("ID")
			.identity("id").readOnly().create();
	public static final Field<Long> SIZE = Fields.newLongField().mapsTo(AttachmentFields.SIZE).label("Size")
			.identity("size").readOnly().create();
	/**
	 * Declared as a date-time field, so its value is a java.util.Date.
	 */
	public static final Field<Date> CREATED_ON = Fields.newDateTimeField().mapsTo(AttachmentFields.CREATED)
			.label("Created On").identity("created_on").readOnly().create();
	/**
	 * The creator is held as a person handle, read from the user_id identity rather than from a
	 * name.
	 */
	public static final Field<PersonHandle> USER = Fields.newPersonHandleField().mapsTo(AttachmentFields.CREATOR)
			.label("User").identity("user_id").readOnly().create();
}
