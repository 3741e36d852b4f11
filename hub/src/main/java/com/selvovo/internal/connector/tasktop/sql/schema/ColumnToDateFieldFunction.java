/*
 * Turns a SQL column into a plain date field; ColumnToFieldFunction adds the identity, label,
 * required flag and SQL type.
 */
package com.selvovo.internal.connector.tasktop.sql.schema;

import com.selvovo.artifacts.spi.schema.DateFieldBuilder;
import com.selvovo.artifacts.spi.schema.Fields;

public class ColumnToDateFieldFunction extends ColumnToFieldFunction {

	@Override
	protected DateFieldBuilder createFieldBuilder(SqlColumn column) {
		return Fields.newDateField();
	}
}
