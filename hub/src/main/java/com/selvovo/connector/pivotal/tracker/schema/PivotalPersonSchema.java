/*
 * Describes person records as five read-only string fields inside a DefinePersonSchemaOperation
 * subclass. Four of them map to PersonFields slots; INITIALS is connector-specific, with its own
 * identity and label.
 */
package com.selvovo.connector.pivotal.tracker.schema;

import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.PersonFields;
import com.selvovo.artifacts.spi.artifact.DefinePersonSchemaOperation;
import com.selvovo.artifacts.spi.schema.Fields;

public class PivotalPersonSchema extends DefinePersonSchemaOperation {

	/**
	 * Only ID is required, so a person may come without a name, email, initials or username.
	 */
	public static final Field<String> ID = Fields.newStringField()
			.mapsTo(PersonFields.ID)
			.required()
			.readOnly()
			.create();

	public static final Field<String> NAME = Fields.newStringField()
			.mapsTo(PersonFields.DISPLAY_NAME)
			.readOnly()
			.create();

	public static final Field<String> EMAIL = Fields.newStringField()
			.mapsTo(PersonFields.EMAIL)
			.readOnly()
			.create();
	
	public static final Field<String> INITIALS = Fields.newStringField()
			.identity("initials")
			.label("Initials")
			.readOnly()
			.create();
	
	public static final Field<String> USERNAME = Fields.newStringField()
			.mapsTo(PersonFields.USERNAME)
			.identity("username")
			.readOnly()
			.create();
}
