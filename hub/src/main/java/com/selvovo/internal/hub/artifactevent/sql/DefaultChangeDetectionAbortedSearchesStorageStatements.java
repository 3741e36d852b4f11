/*
 * Builds the SQL strings for the ABORTED_SEARCHES table: a paged listing in creation order, a
 * count, an insert and an age-based delete. The strings hold only placeholders, and callers bind
 * the values.
 */
package com.selvovo.internal.hub.artifactevent.sql;

import com.selvovo.hub.sql.datasource.DataSourceMatcher;
import com.selvovo.hub.sql.statement.DefaultSqlStatements;

import javax.inject.Inject;

public class DefaultChangeDetectionAbortedSearchesStorageStatements extends DefaultSqlStatements
		implements SqlChangeDetectionAbortedSearchesStorageStatements {

	private static final String PAGINATION_PATTERN = " OFFSET %s ROWS FETCH NEXT %s ROWS ONLY";

	@Inject
	DefaultChangeDetectionAbortedSearchesStorageStatements() {
		super();
	}

	DefaultChangeDetectionAbortedSearchesStorageStatements(DataSourceMatcher matcher) {
		super(matcher);
	}

	@Override
	public String list(int offset, int pageSize) {
		// For example, list(20, 10) yields the ordered SELECT followed by " OFFSET 20 ROWS FETCH
		// NEXT 10 ROWS ONLY"; OFFSET/FETCH needs the ORDER BY that the base query carries.
		return listWithoutPagination() + paginationClause(offset, pageSize);
	}

	@SuppressWarnings("nls")
	String listWithoutPagination() {
		return "SELECT CHANGE_DETECTION_IDENTIFIER FROM ABORTED_SEARCHES ORDER BY CREATED ASC";
	}

	private String paginationClause(int offset, int pageSize) {
		return String.format(PAGINATION_PATTERN, offset, pageSize);
	}

	@SuppressWarnings("nls")
	@Override
	public String deleteOlderThan() {
		// The single parameter is the cutoff time; only rows whose CREATED is strictly earlier are
		// deleted.
		return "DELETE FROM ABORTED_SEARCHES WHERE CREATED < ?";
	}

	@SuppressWarnings("nls")
	@Override
	public String count() {
		return "SELECT COUNT(*) FROM ABORTED_SEARCHES";
	}

	@SuppressWarnings("nls")
	@Override
	public String insert() {
		// Bind the identifier first and the creation time second.
		return "INSERT INTO ABORTED_SEARCHES (CHANGE_DETECTION_IDENTIFIER, CREATED) VALUES (?, ?)";
	}

}
