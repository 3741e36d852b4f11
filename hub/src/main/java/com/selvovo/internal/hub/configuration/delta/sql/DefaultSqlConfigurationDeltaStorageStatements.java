/*
 * Builds the SQL text for storing, listing, counting and purging configuration delta rows. Listing
 * and counting share one WHERE clause built from the storage filter, so a given filter produces
 * the same conditions for the total and for each page. By default, pagination uses the
 * OFFSET/FETCH form. Database-specific subclasses override list and reuse listWithoutPagination.
 * The constructors differ only in the data source matcher passed to the superclass.
 */
package com.selvovo.internal.hub.configuration.delta.sql;

import com.selvovo.hub.configuration.spi.ConfigurationDeltaStorageFilter;
import com.selvovo.hub.sql.datasource.DataSourceMatcher;
import com.selvovo.hub.sql.statement.DefaultSqlStatements;
import com.selvovo.hub.sql.statement.SqlMultiParameterStringProvider;

import java.util.List;

public class DefaultSqlConfigurationDeltaStorageStatements extends DefaultSqlStatements
		implements SqlConfigurationDeltaStorageStatements {

	private static final String ORDER_BY_MOST_RECENT_FIRST = " ORDER BY UPDATED DESC";

	private static final String PAGINATION_PATTERN = " OFFSET %s ROWS FETCH NEXT %s ROWS ONLY";

	private static final String SELECT_COLUMNS_FROM_TABLE = "SELECT ID, UPDATED, USERNAME, SMALL_CONFIGURATION_DELTA, LARGE_CONFIGURATION_DELTA, "
			+ "CONFIGURATION_VERSION, SMALL_ELEMENT_MAP, LARGE_ELEMENT_MAP, IMPORT_ID FROM CONFIGURATION_DELTA";

	DefaultSqlConfigurationDeltaStorageStatements() {
		super();
	}

	DefaultSqlConfigurationDeltaStorageStatements(DataSourceMatcher dataSourceMatcher) {
		super(dataSourceMatcher);
	}

	@Override
	public String insert() {
		// Ten placeholders, in the column order listed. SEARCH_TEXT is written here but is not
		// among the columns the select statements return.
		return "INSERT INTO CONFIGURATION_DELTA"
				+ " (ID, UPDATED, USERNAME, SMALL_CONFIGURATION_DELTA, LARGE_CONFIGURATION_DELTA, "
				+ "CONFIGURATION_VERSION, SMALL_ELEMENT_MAP, LARGE_ELEMENT_MAP, SEARCH_TEXT, IMPORT_ID) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
	}

	@Override
	public String list(int offset, int pageSize, ConfigurationDeltaStorageFilter filter) {
		// For example, offset 20 and page size 10 append " OFFSET 20 ROWS FETCH NEXT 10 ROWS ONLY"
		// after the newest-first ordering.
		return listWithoutPagination(filter) + String.format(PAGINATION_PATTERN, offset, pageSize);
	}

	@Override
	public String retrieveByIds(List<String> ids) {
		// Rows come back newest first, not in the order of the given IDs.
		return SELECT_COLUMNS_FROM_TABLE + " WHERE ID IN " + SqlMultiParameterStringProvider.toParameterString(ids)
				+ ORDER_BY_MOST_RECENT_FIRST;
	}

	@Override
	public String deleteOlderThan() {
		return "DELETE FROM CONFIGURATION_DELTA WHERE UPDATED < ?";
	}

	@Override
	public String count(ConfigurationDeltaStorageFilter filter) {
		return "SELECT COUNT(*) FROM CONFIGURATION_DELTA" + createWhereClause(filter);
	}

	@Override
	public String selectUsernames() {
		return "SELECT DISTINCT USERNAME FROM CONFIGURATION_DELTA WHERE USERNAME IS NOT NULL";
	}

	@Override
	public String hasEntryWithNullUsername() {
		return "SELECT COUNT(ID) FROM  CONFIGURATION_DELTA WHERE USERNAME IS NULL";
	}

	@Override
	public String retrieveExemplarEntriesWithImportId() {
		// MIN(ID) per IMPORT_ID picks a single representative row for each import, and the outer
		// query returns those rows newest first.
		String selectSingleIdFromImportIds = "SELECT MIN(ID) FROM CONFIGURATION_DELTA WHERE IMPORT_ID IS NOT NULL GROUP BY IMPORT_ID";
		return SELECT_COLUMNS_FROM_TABLE + " WHERE ID IN (" + selectSingleIdFromImportIds + ")"
				+ ORDER_BY_MOST_RECENT_FIRST;
	}

	protected String listWithoutPagination(ConfigurationDeltaStorageFilter filter) {
		return SELECT_COLUMNS_FROM_TABLE + createWhereClause(filter) + ORDER_BY_MOST_RECENT_FIRST;
	}

	/**
	 * Placeholders appear in a fixed order: search text, username, excluded username, time frame
	 * start, time frame end, then import ID. Values must be bound in that same order, leaving out
	 * any whose condition was not added. An empty filter gives an empty string, so the query
	 * covers the whole table.
	 */
	private String createWhereClause(ConfigurationDeltaStorageFilter filter) {
		StringBuilder whereClause = new StringBuilder();

		if (filter.getSearchText().isPresent()) {
			appendWhereClauseCondition(whereClause, "SEARCH_TEXT LIKE ?");
		}
		if (filter.getUser().isPresent()) {
			// A user without a username selects entries stored with no username.
			if (filter.getUser().get().getUsername().isPresent()) {
				appendWhereClauseCondition(whereClause, "USERNAME = ?");
			} else {
				appendWhereClauseCondition(whereClause, "USERNAME IS NULL");
			}
		}
		// The null test is spelled out because USERNAME <> ? is not true for NULL usernames, which
		// would otherwise be dropped. The parentheses keep the OR from spreading to the other
		// conditions. An excluded user without a username adds nothing.
		if (filter.getExcludedUser().isPresent() && filter.getExcludedUser().get().getUsername().isPresent()) {
			appendWhereClauseCondition(whereClause, "(USERNAME <> ? OR USERNAME IS NULL)");
		}
		if (filter.getTimeFrame().isPresent()) {
			appendWhereClauseCondition(whereClause, "UPDATED >= ? AND UPDATED < ?");
		}
		if (filter.getImportFilter().isPresent()) {
			appendImportFilterCondition(whereClause, filter.getImportFilter().get());
		}

		return whereClause.toString();
	}

	private void appendImportFilterCondition(StringBuilder whereClause,
			ConfigurationDeltaStorageFilter.ImportFilter filter) {
		// A concrete import ID takes precedence over the imported or not-imported flag.
		if (filter.getId().isPresent()) {
			appendWhereClauseCondition(whereClause, "IMPORT_ID = ?");
		} else if (filter.isMatchImported()) {
			appendWhereClauseCondition(whereClause, "IMPORT_ID IS NOT NULL");
		} else {
			appendWhereClauseCondition(whereClause, "IMPORT_ID IS NULL");
		}
	}

	private void appendWhereClauseCondition(StringBuilder sql, String condition) {
		// The first condition opens the clause and later ones join with AND. For example, search
		// text plus a time frame gives " WHERE SEARCH_TEXT LIKE ? AND UPDATED >= ? AND UPDATED <
		// ?".
		if (sql.length() > 0) {
			sql.append(" AND ");
		} else {
			sql.append(" WHERE ");
		}
		sql.append(condition);
	}
}
