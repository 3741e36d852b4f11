/*
 * Chooses the SQL column for a string field: the parent's column up to ORACLE_MAX_VARCHAR_LENGTH,
 * otherwise a CLOB.
 */
package com.selvovo.internal.connector.tasktop.sql.strategy.oracle;

import com.selvovo.artifacts.schema.Field;
import com.selvovo.internal.connector.tasktop.sql.ddl.StringFieldToColumnFunction;
import com.selvovo.internal.connector.tasktop.sql.schema.SqlColumn;

import java.sql.Types;

class OracleStringFieldToColumnFunction extends StringFieldToColumnFunction {
    static final int ORACLE_MAX_VARCHAR_LENGTH = 4000;

    @Override
    protected SqlColumn createSqlColumn(Field<?> field) {
        int maxLength = maxLength(field);
        // The bound is inclusive: a max length of 4000 keeps the parent column, while 4001 gives a
        // CLOB that is nullable unless the field is required.
        if (maxLength <= ORACLE_MAX_VARCHAR_LENGTH) {
            return super.createSqlColumn(field);
        }
        // Lengths beyond the VARCHAR2 limit are stored as CLOB
        return new SqlColumn(field.getIdentity(), Types.CLOB, "CLOB", maxLength, 0, !field.isRequired());
    }

}
