/*
 * Column builder for MySQL that sends String fields through MySqlStringFieldToColumnFunction,
 * which turns long strings into CLOB columns.
 */
package com.selvovo.internal.connector.tasktop.sql.strategy.mysql;

import com.selvovo.internal.connector.tasktop.sql.ddl.SqlColumnBuilder;

class MySqlSqlColumnBuilder extends SqlColumnBuilder {

	MySqlSqlColumnBuilder() {
		registerFieldToColumnFunctions();
	}

	private void registerFieldToColumnFunctions() {
		registerFieldTypeToColumnFunction(String.class, new MySqlStringFieldToColumnFunction());
	}
}
