/*
 * Oracle column builder that registers the String-field function, which turns over-long strings
 * into CLOB columns.
 */
package com.selvovo.internal.connector.tasktop.sql.strategy.oracle;

import com.selvovo.internal.connector.tasktop.sql.ddl.SqlColumnBuilder;

class OracleSqlColumnBuilder extends SqlColumnBuilder {
    OracleSqlColumnBuilder() {
        registerFieldTypeToColumnFunction(String.class, new OracleStringFieldToColumnFunction());
    }
}
