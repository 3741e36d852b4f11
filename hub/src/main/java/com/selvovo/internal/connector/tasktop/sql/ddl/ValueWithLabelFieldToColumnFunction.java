/*
 * Maps a value-with-label field to a VARCHAR column of fixed size 255 with scale 0, nullable
 * exactly when the field is not required; the field's constraints are never consulted.
 */
package com.selvovo.internal.connector.tasktop.sql.ddl;

import com.selvovo.artifacts.schema.Field;
import com.selvovo.internal.connector.tasktop.sql.schema.SqlColumn;

import java.sql.Types;

public class ValueWithLabelFieldToColumnFunction extends FieldToColumnFunction {
	private static final int VALUE_WITH_LABEL_COLUMN_SIZE = 255;

	@Override
	protected SqlColumn createSqlColumn(Field<?> field) {
		return new SqlColumn(field.getIdentity(), Types.VARCHAR, "VARCHAR", VALUE_WITH_LABEL_COLUMN_SIZE, 0,
				!field.isRequired());
	}

}
