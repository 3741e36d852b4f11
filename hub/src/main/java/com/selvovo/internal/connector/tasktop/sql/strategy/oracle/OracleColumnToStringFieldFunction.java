/*
 * Sets a string field's maximum length in UTF-8 bytes from the column size, with CLOB columns
 * treated as effectively unbounded.
 */
package com.selvovo.internal.connector.tasktop.sql.strategy.oracle;

import com.google.common.base.Charsets;
import com.selvovo.artifacts.spi.schema.StringFieldBuilder;
import com.selvovo.internal.connector.tasktop.sql.schema.ColumnToStringFieldFunction;
import com.selvovo.internal.connector.tasktop.sql.schema.SqlColumn;

import java.sql.Types;

/**
 * Converts an SQL column to a field with a maximum string length
 */
class OracleColumnToStringFieldFunction extends ColumnToStringFieldFunction {

    @Override
    protected void applyMaxLength(StringFieldBuilder builder, SqlColumn column) {
        int fieldSize = column.getSize();
        // A CLOB column's reported size is replaced by Integer.MAX_VALUE, so CLOB fields get no
        // practical limit.
        if (column.getSqlType() == Types.CLOB) {
            fieldSize = Integer.MAX_VALUE;
        }
        builder.maxLengthInBytes(fieldSize, Charsets.UTF_8);
    }
}
