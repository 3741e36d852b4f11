package com.selvovo.hub.sql.statement;

import liquibase.database.core.PostgresDatabase;
import liquibase.structure.core.Table;

import org.springframework.stereotype.Component;

/**
 * Implement SQL identifier quoting for PostgreSQL. This implementation borrows {@link PostgresDatabase}'s
 * quoting conventions.
 */
@Component
public class PostgreSqlQuotingStrategy extends SqlIdentifierQuotingStrategy {
	private final PostgresDatabase database = new PostgresDatabase();

	@Override
	protected String quoteIdentifier(String identifier) {
		// Uses Liquibase's Postgres rules for table names, which decide how the identifier is
		// quoted.
		return database.escapeObjectName(identifier, Table.class);
	}
}
