/*
 * Declares the person schema as string fields, all read-only, whose identities are user record
 * column names. Fields with mapsTo feed standard PersonFields entries. The rest carry only an
 * identity and a label, as extra attributes. Only ID and NAME are required, so a person can lack
 * any of the other values.
 */
package com.selvovo.connector.servicenow.servicedesk.schema;

import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.PersonFields;
import com.selvovo.artifacts.spi.artifact.DefinePersonSchemaOperation;
import com.selvovo.artifacts.spi.schema.Fields;

public class ServiceDeskPersonSchema extends DefinePersonSchemaOperation {

	/**
	 * The person's ID comes from the user_name column, not from sys_id, which is kept as a
	 * separate optional field below.
	 */
	public static final Field<String> ID = Fields.newStringField()//
			.mapsTo(PersonFields.ID)//
			.identity("user_name")
			.label("User ID")//
			.required()//
			.readOnly()//
			.create();

	/**
	 * Unlike the other fields, no identity is set here, so this one is defined only by its
	 * PersonFields mapping.
	 */
	public static final Field<String> USERNAME = Fields.newStringField()//
			.mapsTo(PersonFields.USERNAME)//
			.readOnly()//
			.create();

	/**
	 * The display name comes from the "name" column and is required alongside the ID.
	 */
	public static final Field<String> NAME = Fields.newStringField()//
			.identity("name")
			.mapsTo(PersonFields.DISPLAY_NAME)//
			.required()//
			.readOnly()//
			.create();

	public static final Field<String> FIRST_NAME = Fields.newStringField()//
			.identity("first_name")
			.mapsTo(PersonFields.FIRST_NAME)//
			.readOnly()//
			.create();

	public static final Field<String> LAST_NAME = Fields.newStringField()//
			.identity("last_name")
			.mapsTo(PersonFields.LAST_NAME)//
			.readOnly()//
			.create();

	public static final Field<String> EMAIL = Fields.newStringField()//
			.mapsTo(PersonFields.EMAIL)//
			.identity("email")
			.readOnly()//
			.create();

	/**
	 * This and the other phone fields have no mapsTo, so they appear only as labelled extra
	 * attributes.
	 */
	public static final Field<String> PHONE = Fields.newStringField()//
			.identity("phone")
			.label("Phone")//
			.readOnly()//
			.create();

	public static final Field<String> HOME_PHONE = Fields.newStringField()//
			.identity("home_phone")
			.label("Home Phone")//
			.readOnly()//
			.create();

	public static final Field<String> MOBILE_PHONE = Fields.newStringField()//
			.identity("mobile_phone")
			.label("Mobile Phone")//
			.readOnly()//
			.create();

	/**
	 * Kept apart from ID so the record's system identifier stays available, even though persons
	 * are keyed by user_name.
	 */
	public static final Field<String> SYS_ID = Fields.newStringField()//
			.identity("sys_id")
			.label("Sys ID")//
			.readOnly()//
			.create();

	public static final Field<String> CITY = Fields.newStringField()//
			.identity("city")
			.label("City")//
			.readOnly()//
			.create();

	public static final Field<String> EMPLOYEE_NUMBER = Fields.newStringField()//
			.identity("employee_number")
			.label("Employee number")//
			.readOnly()//
			.create();

	public static final Field<String> TITLE = Fields.newStringField()//
			.identity("title")
			.label("Title")//
			.readOnly()//
			.create();
}
