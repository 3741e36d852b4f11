/*
 * Maps Double fields through the string column function, with a fixed maximum length of 19 for
 * every field.
 */
package com.selvovo.internal.connector.tasktop.sql.ddl;

import com.selvovo.artifacts.schema.Field;

public class DoubleFieldToColumnFunction extends StringFieldToColumnFunction {
	private static final int DOUBLE_MAX_LENGTH = 19;

	@Override
	protected int maxLength(Field<?> field) {
		return DOUBLE_MAX_LENGTH;
	}
}
