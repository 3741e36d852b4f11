/*
 * Specialises table introspection for SQL Server only by supplying a SqlServerFieldBuilder, whose
 * JDBC-type registrations decide which columns become fields and with what date ranges.
 */
package com.selvovo.internal.connector.tasktop.sql.strategy.sqlserver;

import com.selvovo.artifacts.ArtifactSchemaScope;
import com.selvovo.internal.connector.tasktop.sql.schema.SqlFieldBuilder;
import com.selvovo.internal.connector.tasktop.sql.schema.SqlTableIntrospector;

import java.sql.Connection;

public class SqlServerTableIntrospector extends SqlTableIntrospector {

    public SqlServerTableIntrospector(Connection connection, ArtifactSchemaScope scope) {
        super(connection, scope);
    }

    @Override
    protected SqlFieldBuilder createSqlFieldBuilder() {
        return new SqlServerFieldBuilder();
    }

}
