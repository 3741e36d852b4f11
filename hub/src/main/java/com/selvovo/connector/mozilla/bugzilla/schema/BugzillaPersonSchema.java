/*
 * Declares read-only Bugzilla user fields, mapping real name, email and login name onto the
 * generic display name, email and person ID.
 */
package com.selvovo.connector.mozilla.bugzilla.schema;

import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.PersonFields;
import com.selvovo.artifacts.spi.artifact.DefinePersonSchemaOperation;
import com.selvovo.artifacts.spi.schema.Fields;

public class BugzillaPersonSchema extends DefinePersonSchemaOperation {
	/**
	 * Required and bounded to the range 1 through Integer.MAX_VALUE, so values fit in an int even
	 * though the field is declared as Long.
	 */
	public static final Field<Long> ID = Fields.newLongField().label("ID").identity("id").minValue(1l)
			.maxValue(Integer.MAX_VALUE).required().readOnly().create();
	public static final Field<String> NAME = Fields.newStringField().mapsTo(PersonFields.DISPLAY_NAME).label("Name")
			.identity("real_name").readOnly().create();
	public static final Field<String> EMAIL = Fields.newStringField().mapsTo(PersonFields.EMAIL).label("Email")
			.identity("email").readOnly().create();
	public static final Field<String> USERNAME = Fields.newStringField().mapsTo(PersonFields.ID).label("Username")
			.identity("name").required().readOnly().create();

}
