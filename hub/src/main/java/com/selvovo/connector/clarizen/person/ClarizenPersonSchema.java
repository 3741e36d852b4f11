/*
 * Declares the person fields exposed for Clarizen users, each mapped to a generic person field.
 * Each field's identity is the attribute name used to read its value from a ClarizenItem.
 */
package com.selvovo.connector.clarizen.person;

import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.PersonFields;
import com.selvovo.artifacts.spi.artifact.DefinePersonSchemaOperation;
import com.selvovo.artifacts.spi.schema.Fields;

/**
 * Logically person is:
 * 
 * <pre>
 * public class Person {
 * 	public String displayName;
 * 	public String email;
 * 	public String externalId;
 * 	public String firstName;
 * 	public String lastName;
 * 	public String username;
 * }
 * </pre>
 * 
 */
@SuppressWarnings("unused")
public class ClarizenPersonSchema extends DefinePersonSchemaOperation {
	/**
	 * Unlike the handle schema's external ID, this one is not marked required.
	 */
	public static final Field<String> EXTERNAL_ID = Fields.newStringField().mapsTo(PersonFields.ID)
			.identity("ExternalID").label("External ID").readOnly().create();
	/**
	 * All of these fields are read-only, so person data can only be read here and never written
	 * back.
	 */
	public static final Field<String> USERNAME = Fields.newStringField().mapsTo(PersonFields.USERNAME)
			.identity("UserName").readOnly().create();
	public static final Field<String> FIRST_NAME = Fields.newStringField().mapsTo(PersonFields.FIRST_NAME)
			.identity("FirstName").readOnly().create();
	public static final Field<String> LAST_NAME = Fields.newStringField().mapsTo(PersonFields.LAST_NAME)
			.identity("LastName").readOnly().create();
	public static final Field<String> EMAIL = Fields.newStringField().mapsTo(PersonFields.EMAIL).identity("Email")
			.readOnly().create();
	public static final Field<String> DISPLAY_NAME = Fields.newStringField().mapsTo(PersonFields.DISPLAY_NAME)
			.identity("DisplayName").readOnly().create();
}
