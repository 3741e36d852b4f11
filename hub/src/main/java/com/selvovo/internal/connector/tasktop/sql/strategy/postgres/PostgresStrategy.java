/*
 * Wires Postgres behavior into the shared database strategy. Statements use Postgres naming, and
 * table introspection uses Postgres field mapping. The two filters decide which catalogs and table
 * types are kept out of the valid table identities.
 */
package com.selvovo.internal.connector.tasktop.sql.strategy.postgres;

import com.google.common.collect.ImmutableSet;
import com.selvovo.artifacts.ArtifactSchemaScope;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.internal.connector.tasktop.sql.schema.SqlTableIntrospector;
import com.selvovo.internal.connector.tasktop.sql.strategy.AbstractDatabaseStrategy;
import com.selvovo.internal.connector.tasktop.sql.strategy.SqlFieldHandler;
import com.selvovo.internal.connector.tasktop.sql.strategy.SqlStatementStrategy;

import java.sql.Connection;
import java.util.Locale;
import java.util.Set;

public class PostgresStrategy extends AbstractDatabaseStrategy<SqlStatementStrategy> {

	// List of catalogs that would best not be included as valid TableIdentities
	private static final Set<String> FILTERED_CATALOGS = ImmutableSet.of( //
			"public" //
			);

	// List of table types that would best not be included as valid TableIdentities
	private static final Set<String> FILTERED_TABLE_TYPES = ImmutableSet.of( //
			"INDEX", //
			"SEQUENCE");

	public PostgresStrategy(Connection connection) {
		super(connection, //
				new SqlStatementStrategy(new PostgresNamingStrategy()), //
				new SqlFieldHandler());
	}

	@Override
	public SqlTableIntrospector createSqlTableIntrospector(ArtifactSchemaScope scope) {
		// Returns a new introspector on each call, bound to this strategy's connection and the
		// given scope.
		return new PostgresTableIntrospector(connection, scope);
	}

	@Override
	public boolean isFilteredCatalog(ValueWithLabel catalog) {
		// The id is lowercased first, so "PUBLIC" and "Public" are filtered too. The English
		// locale keeps the result independent of the default locale, for example the Turkish
		// dotless i.
		return FILTERED_CATALOGS.contains(catalog.getId().toLowerCase(Locale.ENGLISH));
	}

	@Override
	public boolean isFilteredTableType(final String tableType) {
		// Compares the type without case folding, so "INDEX" is filtered but "index" is not.
		return FILTERED_TABLE_TYPES.contains(tableType);
	}
}
