/*
 * Database strategy for MySQL: statements use the MySQL naming strategy, fields go through the
 * generic SqlFieldHandler, tables are introspected with MySqlTableIntrospector, and the two
 * built-in system catalogs are filtered out.
 */
package com.selvovo.internal.connector.tasktop.sql.strategy.mysql;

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

public class MySqlStrategy extends AbstractDatabaseStrategy<SqlStatementStrategy> {

	/**
	 * The names are stored in lowercase, and catalog ids are lowercased with Locale.ENGLISH before
	 * lookup, so the match ignores case.
	 */
	private static final Set<String> FILTERED_CATALOGS = ImmutableSet.of("information_schema", "performance_schema");

	public MySqlStrategy(Connection connection) {
		super(connection, new SqlStatementStrategy(new MySqlNamingStrategy()), new SqlFieldHandler());
	}

	@Override
	public SqlTableIntrospector createSqlTableIntrospector(ArtifactSchemaScope defaultScope) {
		return new MySqlTableIntrospector(connection, defaultScope);
	}

	/**
	 * For example, the id "INFORMATION_SCHEMA" lowercases to a listed name and is filtered, while
	 * "app" is kept.
	 */
	@Override
	public boolean isFilteredCatalog(ValueWithLabel catalog) {
		// Suppress MySql builtin system databases
		return FILTERED_CATALOGS.contains(catalog.getId().toLowerCase(Locale.ENGLISH));
	}

}
