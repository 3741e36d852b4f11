/*
 * Introspects MySQL tables with the shared logic, but builds fields with MySqlFieldBuilder so that
 * MySQL's type mappings and date ranges apply.
 */
package com.selvovo.internal.connector.tasktop.sql.strategy.mysql;

import com.selvovo.artifacts.ArtifactSchemaScope;
import com.selvovo.internal.connector.tasktop.sql.schema.SqlFieldBuilder;
import com.selvovo.internal.connector.tasktop.sql.schema.SqlTableIntrospector;

import java.sql.Connection;

class MySqlTableIntrospector extends SqlTableIntrospector {

	public MySqlTableIntrospector(Connection connection, ArtifactSchemaScope defaultScope) {
		super(connection, defaultScope);
	}

	@Override
	protected SqlFieldBuilder createSqlFieldBuilder() {
		return new MySqlFieldBuilder();
	}

}
