/*
 * Reads Postgres table schemas through the shared introspector, with PostgresFieldBuilder
 * supplying Postgres-specific field bounds.
 */
package com.selvovo.internal.connector.tasktop.sql.strategy.postgres;

import com.selvovo.artifacts.ArtifactSchemaScope;
import com.selvovo.internal.connector.tasktop.sql.schema.SqlFieldBuilder;
import com.selvovo.internal.connector.tasktop.sql.schema.SqlTableIntrospector;

import java.sql.Connection;

class PostgresTableIntrospector extends SqlTableIntrospector {
	public PostgresTableIntrospector(Connection connection, ArtifactSchemaScope scope) {
		super(connection, scope);
	}

	@Override
	protected SqlFieldBuilder createSqlFieldBuilder() {
		// Returns a new builder on each call, and that builder registers its column functions when
		// constructed.
		return new PostgresFieldBuilder();
	}
}
