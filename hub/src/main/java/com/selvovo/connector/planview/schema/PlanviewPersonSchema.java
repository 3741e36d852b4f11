/*
 * Declares the person fields as shared constants, built once when the class loads: resource code,
 * username, display name and email. All four are required and read-only.
 */
package com.selvovo.connector.planview.schema;

import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.PersonFields;
import com.selvovo.artifacts.spi.artifact.DefinePersonSchemaOperation;
import com.selvovo.artifacts.spi.schema.Fields;

public class PlanviewPersonSchema extends DefinePersonSchemaOperation {

	/**
	 * Maps to the person id and carries an identity key, so the resource code is what identifies a
	 * person; the handle schema reuses this instance.
	 */
	public static final Field<String> RESOURCE_CODE = Fields
			.newStringField().mapsTo(PersonFields.ID).identity("person-resource-code").label("Resource Code")
					.required().readOnly().create();
	public static final Field<String> USERNAME = Fields
			.newStringField().mapsTo(PersonFields.USERNAME).required().readOnly().create();
	public static final Field<String> DISPLAY_NAME = Fields
			.newStringField().mapsTo(PersonFields.DISPLAY_NAME).required().readOnly().create();
	public static final Field<String> EMAIL = Fields
			.newStringField().mapsTo(PersonFields.EMAIL).required().readOnly().create();

}
