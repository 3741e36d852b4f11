/*
 * Maps a URI field to a VARCHAR column of fixed size 2000, ignoring any length constraints on the
 * field.
 */
package com.selvovo.internal.connector.tasktop.sql.ddl;

import com.selvovo.artifacts.schema.Field;

public class UriFieldToColumnFunction extends StringFieldToColumnFunction {
	private static final int URI_MAX_LENGTH = 2000;

	@Override
	protected int maxLength(Field<?> field) {
		return URI_MAX_LENGTH;
	}

}
