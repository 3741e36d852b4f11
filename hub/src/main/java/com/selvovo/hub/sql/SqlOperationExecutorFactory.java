/*
 * Builds an operation executor bound to the given DataSource.
 */
package com.selvovo.hub.sql;

import javax.sql.DataSource;

public interface SqlOperationExecutorFactory {
    SqlOperationExecutor create(DataSource dataSource);
}
