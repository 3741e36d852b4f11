/*
 * Turns one row of JDBC column metadata into an artifact Field by choosing a conversion function
 * keyed on the column's java.sql.Types code. The constructor registers defaults for DATE,
 * TIMESTAMP, CLOB, LONGVARCHAR and VARCHAR. Subclasses can add or replace entries through
 * registerColumnToFieldFunction, or override getColumnToField to choose by something other than
 * the type code. createField reads the row, builds a SqlColumn, looks up the function and applies
 * it. Types with no registered function get UnsupportedColumnTypeFunction and so yield null.
 */
package com.selvovo.internal.connector.tasktop.sql.schema;

import com.google.common.base.Function;
import com.google.common.base.Preconditions;
import com.selvovo.artifacts.schema.Field;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.jdt.annotation.Nullable;

public class SqlFieldBuilder {

    /**
     * Keyed by java.sql.Types code. Registering the same code again replaces the earlier function.
     */
    private final Map<Integer, Function<SqlColumn, Field<?>>> fieldToColumnBySqlType = new HashMap<Integer, Function<SqlColumn, Field<?>>>();

    /**
     * The defaults are registered in the superclass constructor, so a subclass registering the
     * same code in its own constructor overrides them.
     */
    public SqlFieldBuilder() {
        initializeFieldToColumnBySqlType();
    }

    private void initializeFieldToColumnBySqlType() {
        registerColumnToFieldFunction(java.sql.Types.DATE, new ColumnToDateFieldFunction());
        registerColumnToFieldFunction(java.sql.Types.TIMESTAMP, new ColumnToDateTimeFieldFunction());
        registerColumnToFieldFunction(java.sql.Types.CLOB, new ColumnToStringFieldFunction());
        registerColumnToFieldFunction(java.sql.Types.LONGVARCHAR, new ColumnToStringFieldFunction());
        registerColumnToFieldFunction(java.sql.Types.VARCHAR, new ColumnToStringFieldFunction());
    }

    /**
     * Final so the map always goes through this null check. A null function throws
     * NullPointerException.
     */
    protected final void registerColumnToFieldFunction(int sqlType, Function<SqlColumn, Field<?>> fieldFunction) {
        fieldToColumnBySqlType.put(sqlType, Preconditions.checkNotNull(fieldFunction));
    }

    /**
     * A column counts as nullable only when NULLABLE is non-zero and IS_NULLABLE is not "NO". So
     * "nullable unknown" (2), or a null IS_NULLABLE, still counts as nullable.
     */
    @Nullable
    protected Field<?> createField(final ResultSet resultSet) throws SQLException {
        // resultSet structure is dependent on the SQL Driver.
        final boolean nullable = resultSet.getInt("NULLABLE") != 0
                && !"NO".equals(resultSet.getString("IS_NULLABLE"));
        // getInt returns 0 for SQL NULL, so a decimal column with no reported scale is treated as
        // having scale 0.
        final int decimalDigits = resultSet.getInt("DECIMAL_DIGITS");

        int sqlType = resultSet.getInt("DATA_TYPE");
        // decimal columns without fraction digits are treated as integers
        if ((sqlType == java.sql.Types.DECIMAL || sqlType == java.sql.Types.NUMERIC) && decimalDigits == 0) {
            // For example, NUMERIC(10,0) becomes BIGINT while NUMERIC(10,2) stays NUMERIC. Neither
            // code has a default function here, so both yield null unless a subclass registers
            // one.
            sqlType = java.sql.Types.BIGINT;
        }

        final String typeName = resultSet.getString("TYPE_NAME");
        // COLUMN_NAME and TYPE_NAME must be non-null, or the SqlColumn constructor throws
        // NullPointerException.
        SqlColumn column = new SqlColumn(resultSet.getString("COLUMN_NAME"), sqlType, typeName,
                resultSet.getInt("COLUMN_SIZE"), decimalDigits, nullable);

        Function<SqlColumn, Field<?>> function = getColumnToField(column);

        // This can be null for unsupported types. Callers such as
        // SqlArtifactSchemaScopeIntrospector.listFields drop those entries.
        return function.apply(column);

    }

    /**
     * The default selects by the possibly rewritten sqlType alone.
     */
    protected Function<SqlColumn, Field<?>> getColumnToField(SqlColumn column) {
        return getColumnToFieldBySqlType(column.getSqlType());
    }

    protected Function<SqlColumn, Field<?>> getColumnToFieldBySqlType(int sqlType) {
        Function<SqlColumn, Field<?>> function = fieldToColumnBySqlType.get(sqlType);

        // nothing found?
        if (function == null) {
            // A new fallback instance is made on each miss. It maps every column to null.
            return new UnsupportedColumnTypeFunction();
        } else {
            return function;
        }
    }
}
