/*
 * Reads the connected database's default schema into a SqlSchema. It lists the schema's tables
 * through JDBC metadata and skips the Liquibase bookkeeping tables, while noting whether they
 * exist. For every other table it collects the columns, the quoted identifiers and the current row
 * count. build runs everything as one named operation on the given executor, and the
 * Liquibase-based inspection inside it runs through liquibaseExecutor. A Liquibase Database
 * matched to the connection supplies the default schema and the quoting of names, and column types
 * are normalized so that vendors' differing reports of the same kind of column map to one JDBC
 * type.
 */
package com.selvovo.internal.hub.sql.configuration.transfer;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.selvovo.hub.executor.CheckedExecutor;
import com.selvovo.hub.sql.NamedSqlOperation;
import com.selvovo.hub.sql.SqlOperationExecutor;
import com.selvovo.hub.sql.statement.SqlResultSetSupport;
import com.selvovo.hub.sql.statement.SqlStatementSupport;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.Types;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.inject.Inject;

import liquibase.CatalogAndSchema;
import liquibase.database.Database;
import liquibase.database.DatabaseFactory;
import liquibase.database.ObjectQuotingStrategy;
import liquibase.database.jvm.JdbcConnection;

import org.eclipse.jdt.annotation.Nullable;
import org.springframework.stereotype.Component;

/**
 * Utility class for constructing a {@link SqlSchema} object.
 */
@Component
class SqlSchemaBuilder {
    /**
     * Numeric columns whose size is larger than this many digits no longer fit the INTEGER mapping
     * and are widened to BIGINT.
     */
    private static final int MAX_INTEGER_DECIMAL_DIGITS = 10;

    /**
     * The normalized Oracle value for zero decimal digits
     */
    private static final int ORACLE_ZERO_DECIMAL_DIGITS = -127;
    /**
     * Matched against the table name after upper-casing it in the default locale, so
     * "databasechangelog" also counts.
     */
    private static final List<String> LIQUIBASE_TABLE_NAMES = ImmutableList
            .of("DATABASECHANGELOG", "DATABASECHANGELOGLOCK");
    /**
     * Tables whose schema name upper-cases to one of these entries are dropped from the table
     * list.
     */
    private static final List<String> SCHEMAS_TO_IGNORE = ImmutableList.of("SYS");
    /**
     * Character columns longer than this are mapped to a CLOB type: VARCHAR(4000) stays VARCHAR,
     * while VARCHAR(4001) becomes CLOB.
     */
    private static final int MAX_VARCHAR_SIZE = 4000;
    
    /**
     * build performs all Liquibase and metadata work inside this executor's run call.
     */
    private final ExclusiveAccessExecutor liquibaseExecutor;

    @Inject
    SqlSchemaBuilder(ExclusiveAccessExecutor liquibaseExecutor) {
        this.liquibaseExecutor = Preconditions.checkNotNull(liquibaseExecutor, "Must provide a liquibaseExecutor");
    }
    
    /**
     * Builds the schema for the executor's connection. The table list and the Liquibase flag are
     * filled inside liquibaseExecutor.run and read only after it returns. Each table found costs
     * one column metadata query plus one COUNT(*) query.
     */
    public SqlSchema build(SqlOperationExecutor operationExecutor) {
        Preconditions.checkNotNull(operationExecutor, "Must provide an operationExecutor");
        
        return operationExecutor.execute(NamedSqlOperation.create(DatabaseTransferMetrics.METRICS_NAME_METADATA,
                (connection) -> {
                    ImmutableList.Builder<SqlTable> list = new ImmutableList.Builder<>();
                    // A lambda cannot reassign a captured local variable, so the flag is held in a
                    // mutable holder.
                    AtomicBoolean hasLiquibaseTables = new AtomicBoolean();

                    liquibaseExecutor.run(() -> {
                        Database database = introspectDatabase(connection);
                        CatalogAndSchema schema = database.getDefaultSchema();
                        DatabaseMetaData databaseMetaData = connection.getMetaData();
                        
                        for (String tableName : getTableNames(schema, databaseMetaData)) {
                            // Recording the flag makes SqlSchema.isEmpty report false even when
                            // the Liquibase tables are the only ones present.
                            if (isLiquibaseTable(tableName)) {
                                hasLiquibaseTables.set(true);
                                // Don't generate metadata for liquibase internal tables.
                                continue;
                            }
    
                            SqlTable sqlTable = getTableMetadata(connection, database, schema, databaseMetaData, tableName);
                            list.add(sqlTable);
                        }
                    });

                    return new SqlSchema(list.build(), hasLiquibaseTables.get());
                }));
    }

    /**
     * Chooses the Liquibase Database implementation that matches the connection's vendor. With
     * QUOTE_ALL_OBJECTS, the escape methods used later quote every name, so mixed-case names and
     * reserved words still work in generated SQL.
     */
    private Database introspectDatabase(Connection connection) {
        return CheckedExecutor.call(() -> {
            JdbcConnection jdbcConnection = new JdbcConnection(connection);
            Database database = DatabaseFactory.getInstance().findCorrectDatabaseImplementation(jdbcConnection);
    
            // Quote all object names when escaping them
            database.setObjectQuotingStrategy(ObjectQuotingStrategy.QUOTE_ALL_OBJECTS);
            return database;
        });
    }

    /**
     * Asks for objects of type TABLE only, which leaves out views and other types. The table name
     * pattern is null, so every table in the catalog and schema is returned before the schema
     * filter is applied.
     */
    private List<String> getTableNames(CatalogAndSchema schema, DatabaseMetaData databaseMetaData) {
        ImmutableList.Builder<String> list = new ImmutableList.Builder<>();

        SqlResultSetSupport.iterate(
                () -> databaseMetaData.getTables(schema.getCatalogName(), schema.getSchemaName(), null,
                        new String[] { "TABLE" }),
                (tablesResultSet) -> {
            String tableName = tablesResultSet.getString("TABLE_NAME");
            String schemaName = tablesResultSet.getString("TABLE_SCHEM");
            
            if (shouldInclude(schemaName)) {
                list.add(tableName);
            }
        });

        return list.build();
    }

    /**
     * A driver that reports no schema name leaves the table included.
     */
    private boolean shouldInclude(@Nullable String schema) {
        return schema == null || !SCHEMAS_TO_IGNORE.contains(schema.toUpperCase(Locale.getDefault())); 
    }

    private boolean isLiquibaseTable(String tableName) {
        return LIQUIBASE_TABLE_NAMES.contains(tableName.toUpperCase(Locale.getDefault()));
    }

    private SqlTable getTableMetadata(Connection connection, Database database, CatalogAndSchema schema,
            DatabaseMetaData databaseMetaData, String tableName) {
        List<SqlColumn> columns = getColumns(database, schema, databaseMetaData, tableName);
        // The table name is qualified with catalog and schema and quoted by the Liquibase
        // Database.
        String escapedTableName = database.escapeTableName(schema.getCatalogName(), schema.getSchemaName(), tableName);

        // The count reflects the table at the moment of reading, and later inserts are not seen.
        int rowCount = countRows(connection, escapedTableName);
        return new SqlTable(tableName, escapedTableName, columns, rowCount);
    }

    /**
     * Returns the table's columns in the order the driver reports them, with each JDBC type
     * normalized. The table-name match is case-sensitive.
     */
    private List<SqlColumn> getColumns(Database database, CatalogAndSchema schema,
            DatabaseMetaData databaseMetaData, String tableName) {

        ImmutableList.Builder<SqlColumn> list = new ImmutableList.Builder<>();
        SqlResultSetSupport
                .iterate(() -> databaseMetaData.getColumns(schema.getCatalogName(), schema.getSchemaName(), tableName,
                        null), (columnsResultSet) -> {
                    // The table name argument is a pattern, so keep only rows for this exact table.
                    if (!tableName.equals(columnsResultSet.getString("TABLE_NAME"))) {
                        return;
                    }
                    String columnName = columnsResultSet.getString("COLUMN_NAME");
                    String typeName = columnsResultSet.getString("TYPE_NAME");
                    int dataType = columnsResultSet.getInt("DATA_TYPE");
                    int columnSize = columnsResultSet.getInt("COLUMN_SIZE");
                    int fractionalDigits = columnsResultSet.getInt("DECIMAL_DIGITS");
                    // Only the exact value "YES" marks a column as nullable; "NO", or a driver
                    // that leaves nullability unknown, gives false.
                    boolean nullable = columnsResultSet.getString("IS_NULLABLE").equals("YES");

                    dataType = normalizeDataType(dataType, columnSize, fractionalDigits);

                    // Escape the column name on its own, without catalog, schema or table qualification.
                    String escapedColumnName = database.escapeColumnName(null, null, null, columnName);
                    list.add(new SqlColumn(columnName, escapedColumnName, dataType, typeName, nullable));
                });

        return list.build();
    }

    /**
     * Normalize data types from different databases for consistent mapping.
     */
    private int normalizeDataType(int dataType, int columnSize, int fractionalDigits) {
        // The checks run in order, so each step feeds the next. NUMERIC(19,0) becomes INTEGER and
        // then BIGINT, because 19 is greater than 10. NUMERIC(5,0) stays INTEGER, and
        // NUMERIC(10,2) is left as it is. NVARCHAR(5000) becomes NCLOB.
        int normalizedType = dataType;
        // Handle numeric types that don't have fractional digits
        if ((normalizedType == Types.DECIMAL || normalizedType == Types.NUMERIC)
                && hasZeroFractionalDigits(fractionalDigits)) {
            normalizedType = Types.INTEGER;
        }

        // Map integers with more than 10 digits to BIGINT.
        if (normalizedType == Types.INTEGER && columnSize > MAX_INTEGER_DECIMAL_DIGITS) {
            normalizedType = Types.BIGINT;
        }

        // Convert >4000 char NVARCHAR / VARCHAR to NCLOB / CLOB
        if (normalizedType == Types.NVARCHAR && columnSize > MAX_VARCHAR_SIZE) {
            normalizedType = Types.NCLOB;
        }
        if (normalizedType == Types.VARCHAR && columnSize > MAX_VARCHAR_SIZE) {
            normalizedType = Types.CLOB;
        }

        return normalizedType;
    }

    private boolean hasZeroFractionalDigits(int fractionalDigits) {
        // Either value means the column holds whole numbers, so DECIMAL or NUMERIC with that scale
        // becomes INTEGER.
        return fractionalDigits == 0 || fractionalDigits == ORACLE_ZERO_DECIMAL_DIGITS;
    }

    /**
     * Runs SELECT COUNT(*) against the already-quoted table name. A result set with no row fails
     * with IllegalStateException.
     */
    private int countRows(Connection connection, String escapedTableName) {
        return SqlStatementSupport.createStatement(connection, (statement) -> {
            return SqlStatementSupport.executeQuery(statement, String.format("SELECT COUNT(*) FROM %s", escapedTableName), (resultSet) -> {
                Preconditions.checkState(resultSet.next(), "Error querying for row count");
                return resultSet.getInt(1);
            });
        });
    }
}
