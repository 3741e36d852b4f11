/*
 * Introspects Derby tables with the shared logic, but builds fields with DerbyFieldBuilder so that
 * Derby's type mappings and date bounds apply.
 */
package com.selvovo.internal.connector.tasktop.sql.strategy.derby;

import com.selvovo.artifacts.ArtifactSchemaScope;
import com.selvovo.internal.connector.tasktop.sql.schema.SqlFieldBuilder;
import com.selvovo.internal.connector.tasktop.sql.schema.SqlTableIntrospector;

import java.sql.Connection;

public class DerbyTableIntrospector extends SqlTableIntrospector {

	public DerbyTableIntrospector(Connection connection, ArtifactSchemaScope defaultScope) {
		super(connection, defaultScope);
	}

	@Override
	protected SqlFieldBuilder createSqlFieldBuilder() {
		return new DerbyFieldBuilder();
	}
}
