/*
 * Overrides the BIGINT column-to-DDL function so its column type name is Oracle's NUMBER.
 */
package com.selvovo.internal.connector.tasktop.sql.strategy.oracle;

import com.selvovo.internal.connector.tasktop.sql.ddl.BigintSqlColumnToDdlFunction;

class OracleBigintSqlColumnToDdlFunction extends BigintSqlColumnToDdlFunction {

    @Override
    protected String getColumnTypeName() {
        return "NUMBER";
    }

}
