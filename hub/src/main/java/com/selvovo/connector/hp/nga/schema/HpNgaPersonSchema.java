/*
 * Declares the fields of the person schema as static constants. Id, username, shared space and
 * workspace come from copies of the shared field builders. Full name, first name, last name and
 * email are read-only string fields, each mapped to a standard person field under its own
 * identity. Shared space and workspace are both required and read-only, and workspace depends on
 * shared space.
 */
package com.selvovo.connector.hp.nga.schema;

import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.PersonFields;
import com.selvovo.artifacts.spi.artifact.DefinePersonSchemaOperation;
import com.selvovo.artifacts.spi.schema.Fields;
import com.selvovo.artifacts.types.ValueWithLabel;

public class HpNgaPersonSchema extends DefinePersonSchemaOperation {
	public static final Field<Long> ID = HpNgaFieldBuilders.getPersonIdBuilder().copy().create();
	public static final Field<String> USERNAME = HpNgaFieldBuilders.getPersonUsernameBuilder().copy().create();
	public static final Field<String> FULL_NAME = Fields.newStringField().mapsTo(PersonFields.DISPLAY_NAME)
			.identity("full_name").readOnly().create();
	public static final Field<ValueWithLabel> SHARED_SPACE = HpNgaFieldBuilders.getSharedSpaceBuilder().copy()
			.required().readOnly().create();
	/**
	 * Must stay below SHARED_SPACE: static fields initialize in textual order, and an earlier
	 * reference by simple name would be an illegal forward reference.
	 */
	public static final Field<ValueWithLabel> WORKSPACE = HpNgaFieldBuilders.getWorkspaceBuilder().copy()
			.dependsOn(SHARED_SPACE).required().readOnly().create();

	public static final Field<String> FIRST_NAME = Fields.newStringField().mapsTo(PersonFields.FIRST_NAME)
			.identity("first_name").readOnly().create();
	public static final Field<String> LAST_NAME = Fields.newStringField().mapsTo(PersonFields.LAST_NAME)
			.identity("last_name").readOnly().create();
	public static final Field<String> EMAIL = Fields.newStringField().mapsTo(PersonFields.EMAIL).identity("email")
			.readOnly().create();

}
