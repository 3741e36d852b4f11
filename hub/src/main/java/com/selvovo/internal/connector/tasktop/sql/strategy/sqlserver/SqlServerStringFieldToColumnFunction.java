package com.selvovo.internal.connector.tasktop.sql.strategy.sqlserver;

import com.selvovo.artifacts.schema.Field;
import com.selvovo.internal.connector.tasktop.sql.ddl.StringFieldToColumnFunction;
import com.selvovo.internal.connector.tasktop.sql.schema.SqlColumn;

import java.sql.Types;

class SqlServerStringFieldToColumnFunction extends StringFieldToColumnFunction {
    /**
     * 4000 is the largest length kept as a sized NVARCHAR; 4000 gives NVARCHAR (4000), 4001 gives
     * NVARCHAR (MAX).
     */
    static final int MAX_VARCHAR_LENGTH = 4000;

    @Override
    protected SqlColumn createSqlColumn(Field<?> field) {
        // SQL Server uses a very different data type name and ordinal for
        // VARCHAR data types when the requested length is > 4000.
        int length = maxLength(field);
        if (length <= MAX_VARCHAR_LENGTH) {
            return new SqlColumn(field.getIdentity(), Types.VARCHAR, "NVARCHAR", length, 0, !field.isRequired());
        } else {
            // Typed as CLOB so DDL generation picks the MAX function; the length is kept but does
            // not appear in the DDL.
            return new SqlColumn(field.getIdentity(), Types.CLOB, "NVARCHAR (MAX)", length, 0, !field.isRequired());
        }
    }
}
