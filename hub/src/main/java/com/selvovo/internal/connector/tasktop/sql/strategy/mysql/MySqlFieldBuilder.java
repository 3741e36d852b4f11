/*
 * Field builder for MySQL tables: BIGINT and INTEGER columns become long fields, and DATE and
 * TIMESTAMP columns use the MySQL functions with their range bounds.
 */
package com.selvovo.internal.connector.tasktop.sql.strategy.mysql;

import com.selvovo.internal.connector.tasktop.sql.schema.ColumnToLongFieldFunction;
import com.selvovo.internal.connector.tasktop.sql.schema.SqlFieldBuilder;

import java.sql.Types;

class MySqlFieldBuilder extends SqlFieldBuilder {
	public MySqlFieldBuilder() {
		// Registration runs in the constructor, so the mappings exist before any field is built.
		initializeColumnToFieldFunctions();
	}

	private void initializeColumnToFieldFunctions() {
		registerColumnToFieldFunction(Types.BIGINT, new ColumnToLongFieldFunction());
		registerColumnToFieldFunction(Types.INTEGER, new ColumnToLongFieldFunction());
		registerColumnToFieldFunction(Types.DATE, new MySqlColumnToDateFieldFunction());
		registerColumnToFieldFunction(Types.TIMESTAMP, new MySqlColumnToDateTimeFieldFunction());
	}
}
