/*
 * Emits Derby column DDL, registering a BIGINT handler that writes the bare type name with no
 * size.
 */
package com.selvovo.internal.connector.tasktop.sql.strategy.derby;

import com.selvovo.internal.connector.tasktop.sql.ddl.SqlColumnDdlBuilder;

import java.sql.Types;

class DerbyColumnDdlBuilder extends SqlColumnDdlBuilder {

	DerbyColumnDdlBuilder() {
		registerColumnToDdlFunctions();
	}

	private void registerColumnToDdlFunctions() {
		registerColumnToDdlFunction(Types.BIGINT, new DerbyBigintSqlColumnToDddlFunction());
	}
}
