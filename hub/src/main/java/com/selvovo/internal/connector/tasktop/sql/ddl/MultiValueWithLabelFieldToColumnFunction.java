/*
 * Maps a multi-value ValueWithLabel field to a VARCHAR column with 1000 as its length argument,
 * nullable unless the field is required.
 */
package com.selvovo.internal.connector.tasktop.sql.ddl;

import com.selvovo.artifacts.schema.Field;
import com.selvovo.internal.connector.tasktop.sql.schema.SqlColumn;

import java.sql.Types;

public class MultiValueWithLabelFieldToColumnFunction extends FieldToColumnFunction {

	@Override
	protected SqlColumn createSqlColumn(Field<?> field) {
		return new SqlColumn(field.getIdentity(), Types.VARCHAR, "VARCHAR", 1000, 0, !field.isRequired());
	}
}
