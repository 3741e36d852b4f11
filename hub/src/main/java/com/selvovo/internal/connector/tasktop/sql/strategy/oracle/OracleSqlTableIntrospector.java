/*
 * Reads table structure from an Oracle connection through a field builder that maps JDBC column
 * types to Oracle-aware field functions. BIGINT and INTEGER become longs bounded by column
 * precision. CLOB, LONGVARCHAR and VARCHAR become byte-limited strings, and TIMESTAMP becomes
 * date/times with Oracle ranges.
 */
package com.selvovo.internal.connector.tasktop.sql.strategy.oracle;

import com.selvovo.artifacts.ArtifactSchemaScope;
import com.selvovo.internal.connector.tasktop.sql.schema.SqlFieldBuilder;
import com.selvovo.internal.connector.tasktop.sql.schema.SqlTableIntrospector;

import java.sql.Connection;
import java.sql.Types;

class OracleSqlTableIntrospector extends SqlTableIntrospector {
    static class OracleSqlFieldBuilder extends SqlFieldBuilder {
        public OracleSqlFieldBuilder() {
            // Registration runs in the constructor, so the builder is complete before the
            // introspector uses it. Each registration creates its own function instance.
            initializeColumnToFieldFunctions();
        }

        private void initializeColumnToFieldFunctions() {
            registerColumnToFieldFunction(Types.BIGINT, new OracleColumnToLongFieldFunction());
            registerColumnToFieldFunction(Types.INTEGER, new OracleColumnToLongFieldFunction());
            registerColumnToFieldFunction(Types.CLOB, new OracleColumnToStringFieldFunction());
            registerColumnToFieldFunction(Types.LONGVARCHAR, new OracleColumnToStringFieldFunction());
            registerColumnToFieldFunction(Types.VARCHAR, new OracleColumnToStringFieldFunction());
            registerColumnToFieldFunction(Types.TIMESTAMP, new OracleColumnToDateTimeFieldFunction());
        }
    }

    OracleSqlTableIntrospector(Connection connection, ArtifactSchemaScope scope) {
        super(connection, scope);
    }

    @Override
    protected SqlFieldBuilder createSqlFieldBuilder() {
        return new OracleSqlFieldBuilder();
    }
}
