/*
 * Describes a person record through read-only fields for id, email, username, full name, first
 * name, last name and project. All but the full name map straight onto PersonFields targets. The
 * full name is read under the identity "name" and mapped to the display name.
 */
package com.selvovo.connector.smartbear.qacomplete.schema;

import static com.selvovo.connector.smartbear.qacomplete.schema.QaCompleteFieldBuilders.project;

import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.PersonFields;
import com.selvovo.artifacts.spi.artifact.DefinePersonSchemaOperation;
import com.selvovo.artifacts.spi.schema.Fields;
import com.selvovo.artifacts.types.ValueWithLabel;

/**
 * Schema for Person.
 */
public class QaCompletePersonSchema extends DefinePersonSchemaOperation {

	/**
	 * Only the id, plus the project inherited from project(), is required; the other fields may be
	 * absent.
	 */
	public static final Field<String> ID =
	Fields.newStringField()
			.mapsTo(PersonFields.ID)
			.readOnly()
			.required()
			.create();

	public static final Field<String> EMAIL =
	Fields.newStringField()
			.mapsTo(PersonFields.EMAIL)
			.readOnly()
			.create();

	public static final Field<String> USERNAME =
	Fields.newStringField()
			.mapsTo(PersonFields.USERNAME)
			.readOnly()
			.create();

	public static final Field<String> FULL_NAME =
	Fields.newStringField()
			.identity("name")
			.mapsTo(PersonFields.DISPLAY_NAME)
			.readOnly()
			.create();

	public static final Field<String> FIRST_NAME =
	Fields.newStringField()
			.mapsTo(PersonFields.FIRST_NAME)
			.readOnly()
			.create();

	public static final Field<String> LAST_NAME =
	Fields.newStringField()
			.mapsTo(PersonFields.LAST_NAME)
			.readOnly()
			.create();

	/**
	 * Uses the shared project() builder, so the field stays required as well as read-only,
	 * matching the person handle schema.
	 */
	public static final Field<ValueWithLabel> PROJECT =
	project().readOnly().create();

}
