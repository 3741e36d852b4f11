/*
 * Defines the fixed field set of a Targetprocess person as public constants, each built through
 * the Fields builder chain. All seven fields are read only. Apart from ID and KIND, each maps to a
 * standard person field and gets a display label and a Targetprocess identity. Only ID is
 * required.
 */
package com.selvovo.connector.taucraft.targetprocess.schema;

import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.PersonFields;
import com.selvovo.artifacts.spi.artifact.DefinePersonSchemaOperation;
import com.selvovo.artifacts.spi.schema.Fields;

/**
 * Specification of the field set for the person artifact type in Targetprocess
 *
 */
public class TargetprocessPersonSchema extends DefinePersonSchemaOperation {
	/**
	 * The ID is the only required field here. It maps to the Targetprocess person id template, and
	 * its bounds of 0 to Integer.MAX_VALUE keep every accepted long within the non-negative int
	 * range.
	 */
	public static final Field<Long> ID = Fields.newLongField()
			.mapsTo(TargetprocessFieldTemplates.PERSON_ID)
			.required()
			.readOnly()
			.minValue(0L)
			.maxValue((long) Integer.MAX_VALUE)
			.create();

	public static final Field<String> FIRST_NAME = Fields.newStringField()
			.mapsTo(PersonFields.FIRST_NAME)
			.label("First Name")
			.identity("FirstName")
			.readOnly()
			.create();

	public static final Field<String> LAST_NAME = Fields.newStringField()
			.mapsTo(PersonFields.LAST_NAME)
			.label("Last Name")
			.identity("LastName")
			.readOnly().create();

	public static final Field<String> EMAIL = Fields.newStringField()
			.mapsTo(PersonFields.EMAIL)
			.label("Email")
			.identity("Email")
			.readOnly()
			.create();

	public static final Field<String> NAME = Fields.newStringField()
			.mapsTo(PersonFields.DISPLAY_NAME)
			.label("Name")
			.identity("Name")
			.readOnly()
			.create();

	public static final Field<String> USERNAME = Fields.newStringField()
			.mapsTo(PersonFields.USERNAME)
			.label("Login")
			.identity("Login")
			.readOnly()
			.create();

	/**
	 * KIND has no mapsTo call, unlike the other fields, so it is tied to no standard person field
	 * and is known only by its identity.
	 */
	public static final Field<String> KIND = Fields.newStringField()
			.label("Kind")
			.identity("Kind")
			.readOnly()
			.create();
}
