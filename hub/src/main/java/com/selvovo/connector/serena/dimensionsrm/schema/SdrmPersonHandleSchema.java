/*
 * Declares as constants the fields of a handle to a person: a required id, an optional display
 * name, and the required database and project that locate the person, with the project depending
 * on the database. Every field here is read-only.
 */
package com.selvovo.connector.serena.dimensionsrm.schema;

import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.PersonFields;
import com.selvovo.artifacts.spi.artifact.DefinePersonHandleSchemaOperation;
import com.selvovo.artifacts.spi.schema.Fields;
import com.selvovo.artifacts.types.ValueWithLabel;

/**
 * Create schema that describes a handle to a person instance.
 */
public class SdrmPersonHandleSchema extends DefinePersonHandleSchemaOperation {

	public static final Field<String> ID = Fields.newStringField()
			.mapsTo(PersonFields.ID)
			.required()
			.readOnly()
			.create();

	/**
	 * The only field in this handle that is not required.
	 */
	public static final Field<String> DISPLAY_NAME = Fields.newStringField()
			.mapsTo(PersonFields.DISPLAY_NAME)
			.readOnly()
			.create();

	public static final Field<ValueWithLabel> SCOPE_DATABASE = Fields.newValueWithLabelField()
			.mapsTo(SdrmFieldTemplates.DATABASE)
			.required()
			.readOnly()
			.create();

	public static final Field<ValueWithLabel> SCOPE_PROJECT =
			Fields.newValueWithLabelField()
					.mapsTo(SdrmFieldTemplates.PROJECT)
					.dependsOn(SCOPE_DATABASE)
					.required()
					.readOnly()
					.create();

}
