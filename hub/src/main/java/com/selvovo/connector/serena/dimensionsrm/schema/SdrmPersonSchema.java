/*
 * Declares as read-only constants the fields that describe a person. The id and username are
 * required; the display name, first name, last name and email are optional. A required database
 * and project, with the project depending on the database, scope the person. The id, display name
 * and scope fields repeat the person handle's mappings and flags, so changing one set without the
 * other would make handles and full records disagree.
 */
package com.selvovo.connector.serena.dimensionsrm.schema;

import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.PersonFields;
import com.selvovo.artifacts.spi.artifact.DefinePersonSchemaOperation;
import com.selvovo.artifacts.spi.schema.Fields;
import com.selvovo.artifacts.types.ValueWithLabel;

/**
 * Create schema that describes the fields of a person instance.
 */
public class SdrmPersonSchema extends DefinePersonSchemaOperation {

	public static final Field<String> ID = Fields.newStringField()
			.mapsTo(PersonFields.ID)
			.required()
			.readOnly()
			.create();

	public static final Field<String> USERNAME = Fields.newStringField()
			.mapsTo(PersonFields.USERNAME)
			.required()
			.readOnly()
			.create();

	public static final Field<String> DISPLAY_NAME = Fields.newStringField()
			.mapsTo(PersonFields.DISPLAY_NAME)
			.readOnly()
			.create();

	public static final Field<ValueWithLabel> SCOPE_DATABASE = Fields.newValueWithLabelField()
			.mapsTo(SdrmFieldTemplates.DATABASE)
			.required()
			.readOnly()
			.create();

	/**
	 * Depends on SCOPE_DATABASE of this class rather than the handle's, so the dependency chain
	 * stays within one schema.
	 */
	public static final Field<ValueWithLabel> SCOPE_PROJECT =
			Fields.newValueWithLabelField()
					.mapsTo(SdrmFieldTemplates.PROJECT)
					.dependsOn(SCOPE_DATABASE)
					.required()
					.readOnly()
					.create();

	public static final Field<String> FIRST_NAME = Fields.newStringField()
			.mapsTo(PersonFields.FIRST_NAME)
			.readOnly()
			.create();

	public static final Field<String> LAST_NAME = Fields.newStringField()
			.mapsTo(PersonFields.LAST_NAME)
			.readOnly()
			.create();

	public static final Field<String> EMAIL = Fields.newStringField()
			.mapsTo(PersonFields.EMAIL)
			.readOnly()
			.create();

}
