/*
 * Maps single person fields through the string column function with a fixed maximum length of 64,
 * whatever the field.
 */
package com.selvovo.internal.connector.tasktop.sql.ddl;

import com.selvovo.artifacts.schema.Field;

public class PersonFieldToColumnFunction extends StringFieldToColumnFunction {
	private static final int PERSON_MAX_LENGTH = 64;

	@Override
	protected int maxLength(Field<?> field) {
		return PERSON_MAX_LENGTH;
	}
}
