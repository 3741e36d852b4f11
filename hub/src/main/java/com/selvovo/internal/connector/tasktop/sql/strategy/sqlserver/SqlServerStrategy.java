/*
 * Ties SQL Server into the shared database strategy: statements use the SQL Server naming
 * strategy, table introspection goes through SqlServerTableIntrospector, and catalog and schema
 * listings are checked against fixed sets. Both checks lower-case the id before the lookup, so
 * "SYS" or "TempDB" are filtered just like "sys" and "tempdb".
 */
package com.selvovo.internal.connector.tasktop.sql.strategy.sqlserver;

import com.google.common.collect.ImmutableSet;
import com.selvovo.artifacts.ArtifactSchemaScope;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.internal.connector.tasktop.sql.SqlConnectorConstants;
import com.selvovo.internal.connector.tasktop.sql.schema.SqlTableIntrospector;
import com.selvovo.internal.connector.tasktop.sql.strategy.AbstractDatabaseStrategy;
import com.selvovo.internal.connector.tasktop.sql.strategy.SqlFieldHandler;
import com.selvovo.internal.connector.tasktop.sql.strategy.SqlStatementStrategy;

import java.sql.Connection;
import java.util.Locale;
import java.util.Set;

public class SqlServerStrategy extends AbstractDatabaseStrategy<SqlStatementStrategy> {

    private static final Set<String> FILTERED_SCHEMAS = ImmutableSet.of(
            SqlConnectorConstants.VALUE_NONE.getId(), "sys", "information_schema");

    // System databases
    private static final Set<String> FILTERED_CATALOGS = ImmutableSet.of(
            SqlConnectorConstants.VALUE_NONE.getId(), "master", "msdb", "model", "resource", "tempdb");

    public SqlServerStrategy(Connection connection) {
        super(connection, new SqlStatementStrategy(new SqlServerNamingStrategy()), new SqlFieldHandler());
    }

    @Override
    public SqlTableIntrospector createSqlTableIntrospector(ArtifactSchemaScope scope) {
        // A new introspector is built on each call over the connection given to the constructor,
        // limited to the requested artifact scope.
        return new SqlServerTableIntrospector(connection, scope);
    }

    @Override
    public boolean isFilteredSchema(ValueWithLabel schema) {
        // Locale.ENGLISH keeps lower-casing independent of the default locale; under a Turkish
        // default "INFORMATION_SCHEMA" would gain a dotless i and miss the set.
        return FILTERED_SCHEMAS.contains(schema.getId().toLowerCase(Locale.ENGLISH));
    }

    @Override
    public boolean isFilteredCatalog(ValueWithLabel catalog) {
        return FILTERED_CATALOGS.contains(catalog.getId().toLowerCase(Locale.ENGLISH));
    }
}
