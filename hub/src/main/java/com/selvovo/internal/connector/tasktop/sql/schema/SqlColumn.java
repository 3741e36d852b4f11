/*
 * Immutable holder for one column's JDBC metadata, filled in by SqlFieldBuilder from a getColumns
 * row and handed to the functions that turn columns into fields.
 */
package com.selvovo.internal.connector.tasktop.sql.schema;

import com.google.common.base.MoreObjects;
import com.google.common.base.Preconditions;

public class SqlColumn {

    private final String columnName;
    /**
     * A java.sql.Types code. It can differ from the driver's DATA_TYPE, because SqlFieldBuilder
     * rewrites zero-scale DECIMAL and NUMERIC to BIGINT.
     */
    private final int sqlType;
    /**
     * Taken from COLUMN_SIZE.
     */
    private final int size;
    /**
     * Digits after the decimal point. It is 0 when the driver reports none.
     */
    private final int decimalDigits;
    private final boolean nullable;
    /**
     * The database-specific type name from TYPE_NAME, kept alongside the generic sqlType code.
     */
    private final String typeName;

    /**
     * typeName is the third parameter even though it is stored last. A null columnName or typeName
     * throws NullPointerException.
     */
    public SqlColumn(String columnName, int sqlType, String typeName, int size, int decimalDigits, boolean nullable) {
        this.columnName = Preconditions.checkNotNull(columnName);
        this.sqlType = sqlType;
        this.typeName = Preconditions.checkNotNull(typeName);
        this.size = size;
        this.decimalDigits = decimalDigits;
        this.nullable = nullable;
    }

    public String getColumnName() {
        return columnName;
    }

    public int getSqlType() {
        return sqlType;
    }

    public String getTypeName() {
        return typeName;
    }

    public int getSize() {
        return size;
    }

    public int getDecimalDigits() {
        return decimalDigits;
    }

    public boolean isNullable() {
        return nullable;
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(SqlColumn.class).add("columnName", columnName).add("sqlType", sqlType)
                .add("typeName", typeName).add("size", size).add("decimalDigits", decimalDigits)
                .add("nullable", nullable).toString();
    }
}
