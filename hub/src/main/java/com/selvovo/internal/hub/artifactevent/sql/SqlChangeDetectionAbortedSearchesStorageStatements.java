/*
 * SQL for the ABORTED_SEARCHES table: count, paged list, insert and age-based delete.
 */
package com.selvovo.internal.hub.artifactevent.sql;

import com.selvovo.hub.sql.statement.SqlStatements;

public interface SqlChangeDetectionAbortedSearchesStorageStatements extends SqlStatements {

	String TABLE_NAME = "ABORTED_SEARCHES";

	String count();

	String list(int offset, int pageSize);

	String insert();

	String deleteOlderThan();

}
