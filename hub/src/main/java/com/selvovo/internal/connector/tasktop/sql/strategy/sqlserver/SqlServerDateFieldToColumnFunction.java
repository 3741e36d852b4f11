package com.selvovo.internal.connector.tasktop.sql.strategy.sqlserver;

import com.selvovo.artifacts.schema.Field;
import com.selvovo.internal.connector.tasktop.sql.ddl.DateFieldToColumnFunction;
import com.selvovo.internal.connector.tasktop.sql.schema.SqlColumn;

import java.sql.Types;

public class SqlServerDateFieldToColumnFunction extends DateFieldToColumnFunction {
    /**
     * Every date field becomes DATETIME2 with size and scale 0; a field that isn't required maps
     * to a nullable column.
     */
    @Override
    protected SqlColumn createDateTimeColumn(Field<?> field) {
        // Use the type DATETIME2, as this provides a greater range and precision than DATETIME
        return new SqlColumn(field.getIdentity(), Types.TIMESTAMP, "DATETIME2", 0, 0, !field.isRequired());
    }
}
