/*
 * Runs a named SQL operation and returns its result.
 */
package com.selvovo.hub.sql;

public interface SqlOperationExecutor {
    <T> T execute(NamedSqlOperation<T> operation);
}
