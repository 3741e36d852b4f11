/*
 * Maps a Boolean field to a BOOLEAN column with both numeric arguments 0, nullable unless the
 * field is required.
 */
package com.selvovo.internal.connector.tasktop.sql.ddl;

import com.selvovo.artifacts.schema.Field;
import com.selvovo.internal.connector.tasktop.sql.schema.SqlColumn;

import java.sql.Types;

public class BooleanFieldToColumnFunction extends FieldToColumnFunction {
	@Override
	protected SqlColumn createSqlColumn(Field<?> field) {
		return new SqlColumn(field.getIdentity(), Types.BOOLEAN, "BOOLEAN", 0, 0, !field.isRequired());
	}
}
