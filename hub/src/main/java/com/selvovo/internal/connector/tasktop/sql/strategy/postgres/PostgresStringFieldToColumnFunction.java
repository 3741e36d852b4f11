/*
 * Turns string fields into columns and falls back to an unbounded TEXT column, typed CLOB, when
 * the field's maximum length exceeds the VARCHAR limit.
 */
package com.selvovo.internal.connector.tasktop.sql.strategy.postgres;

import com.selvovo.artifacts.schema.Field;
import com.selvovo.internal.connector.tasktop.sql.ddl.StringFieldToColumnFunction;
import com.selvovo.internal.connector.tasktop.sql.schema.SqlColumn;

import java.sql.Types;

public class PostgresStringFieldToColumnFunction extends StringFieldToColumnFunction {
	/**
	 * 10 × 1048576 + 1 = 10485761 characters.
	 */
	static final int POSTGRES_MAX_VARCHAR_LENGTH = 10 * 1048576 + 1;

	@Override
	protected SqlColumn createSqlColumn(Field<?> field) {
		int maxLength = maxLength(field);
		if (maxLength <= POSTGRES_MAX_VARCHAR_LENGTH) {
			return super.createSqlColumn(field);
		} else {
			// Scale is 0, and the column is nullable exactly when the field is not required.
			return new SqlColumn(field.getIdentity(), Types.CLOB, "TEXT", maxLength, 0,
					!field.isRequired());
		}
	}
}
