/*
 * Maps the JDBC types of introspected Postgres columns to field functions, giving BIGINT and
 * INTEGER long bounds and DATE and TIMESTAMP Postgres limits.
 */
package com.selvovo.internal.connector.tasktop.sql.strategy.postgres;

import com.selvovo.internal.connector.tasktop.sql.schema.SqlFieldBuilder;

import java.sql.Types;

class PostgresFieldBuilder extends SqlFieldBuilder {
	public PostgresFieldBuilder() {
		initializeColumnToFieldFunctions();
	}

	private void initializeColumnToFieldFunctions() {
		registerColumnToFieldFunction(Types.BIGINT, new PostgresColumnToLongFieldFunction());
		// INTEGER reuses the long function, which picks bounds by column size, not JDBC type.
		registerColumnToFieldFunction(Types.INTEGER, new PostgresColumnToLongFieldFunction());
		registerColumnToFieldFunction(Types.DATE, new PostgresColumnToDateFieldFunction());
		registerColumnToFieldFunction(Types.TIMESTAMP, new PostgresColumnToDateTimeFieldFunction());
	}
}
