/*
 * Turns a SQL column into a date-time field; ColumnToFieldFunction adds the identity, label,
 * required flag and SQL type.
 */
package com.selvovo.internal.connector.tasktop.sql.schema;

import com.selvovo.artifacts.spi.schema.DateTimeFieldBuilder;
import com.selvovo.artifacts.spi.schema.Fields;

public class ColumnToDateTimeFieldFunction extends ColumnToFieldFunction {

	@Override
	protected DateTimeFieldBuilder createFieldBuilder(SqlColumn column) {
		return Fields.newDateTimeField();
	}
}
