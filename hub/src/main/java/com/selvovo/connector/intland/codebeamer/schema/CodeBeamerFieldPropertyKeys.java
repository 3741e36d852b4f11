/*
 * Defines two typed field property keys, one string-valued and one boolean-valued.
 */
package com.selvovo.connector.intland.codebeamer.schema;

import com.selvovo.artifacts.schema.FieldPropertyKey;

public class CodeBeamerFieldPropertyKeys {

	/**
	 * CodeBeamerFieldBuilders sets this to "parent" or "children".
	 */
	public static final FieldPropertyKey<String> API_NAME = FieldPropertyKey.stringProperty("field-api-name-model");

	public static final FieldPropertyKey<Boolean> SUPPORTS_GROUP_OR_ROLE = FieldPropertyKey.booleanProperty("field-supports-group-or-role");

}
