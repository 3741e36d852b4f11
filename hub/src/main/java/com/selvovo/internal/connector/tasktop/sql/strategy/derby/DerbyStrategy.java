/*
 * Database strategy for Derby: statements use the Derby naming strategy, fields go through the
 * generic SqlFieldHandler, and tables are introspected by DerbyTableIntrospector on the strategy's
 * connection.
 */
package com.selvovo.internal.connector.tasktop.sql.strategy.derby;

import com.selvovo.artifacts.ArtifactSchemaScope;
import com.selvovo.internal.connector.tasktop.sql.schema.SqlTableIntrospector;
import com.selvovo.internal.connector.tasktop.sql.strategy.AbstractDatabaseStrategy;
import com.selvovo.internal.connector.tasktop.sql.strategy.SqlFieldHandler;
import com.selvovo.internal.connector.tasktop.sql.strategy.SqlStatementStrategy;

import java.sql.Connection;

public class DerbyStrategy extends AbstractDatabaseStrategy<SqlStatementStrategy> {

	public DerbyStrategy(Connection connection) {
		super(connection, new SqlStatementStrategy(new DerbyNamingStrategy()), new SqlFieldHandler());
	}

	@Override
	public SqlTableIntrospector createSqlTableIntrospector(ArtifactSchemaScope defaultScope) {
		// Each call returns a new introspector that uses the inherited connection.
		return new DerbyTableIntrospector(connection, defaultScope);
	}
}
