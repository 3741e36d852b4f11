/*
 * Like Function, except apply may throw SQLException.
 */
package com.selvovo.hub.sql;

import java.sql.SQLException;

@FunctionalInterface
public interface SqlFunction<T, R> {
    R apply(T t) throws SQLException;
}
