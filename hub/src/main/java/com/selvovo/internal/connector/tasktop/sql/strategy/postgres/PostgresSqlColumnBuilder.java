package com.selvovo.internal.connector.tasktop.sql.strategy.postgres;

import com.selvovo.internal.connector.tasktop.sql.ddl.SqlColumnBuilder;

class PostgresSqlColumnBuilder extends SqlColumnBuilder {
	PostgresSqlColumnBuilder() {
		registerFieldToColumnFunctions();
	}

	/**
	 * Only String fields are overridden; other field types keep the base mappings.
	 */
	private void registerFieldToColumnFunctions() {
		// Strings longer than the VARCHAR limit are stored as TEXT
		registerFieldTypeToColumnFunction(String.class, new PostgresStringFieldToColumnFunction());
	}
}
