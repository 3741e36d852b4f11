/*
 * Dialect-dependent SQL strings for the APPLICATION_ERROR store, one per statement the storage
 * service prepares.
 */
package com.selvovo.internal.hub.error.sql;

import com.selvovo.hub.sql.statement.SqlStatements;

public interface SqlApplicationErrorStorageStatements extends SqlStatements {

	String selectAll();

	String insert();

	String delete();

	String delete(int size);

	String count();

	String deleteNumber(int numberOfErrorsToDelete);
}
