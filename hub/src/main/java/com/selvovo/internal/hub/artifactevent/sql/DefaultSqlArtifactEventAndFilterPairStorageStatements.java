/*
 * Builds the SQL that pairs artifact-event error filters with the artifact events they match, by
 * FILTER_HASH or by FILTER_HASH_ASSOC. Paged listing and counting share one union subquery and one
 * WHERE builder, so a count covers the same rows the listing pages through. Only placeholders go
 * into the SQL, and callers bind values in the order the conditions appear: integration IDs, then
 * the search text, or the filter IDs for deletion.
 */
package com.selvovo.internal.hub.artifactevent.sql;

import com.selvovo.hub.artifactevent.storage.ArtifactEventErrorFilterStorageFilter;
import com.selvovo.hub.sql.datasource.DataSourceMatcher;
import com.selvovo.hub.sql.statement.DefaultSqlStatements;

import java.text.MessageFormat;
import java.util.List;
import java.util.stream.Collectors;

import javax.inject.Inject;

public class DefaultSqlArtifactEventAndFilterPairStorageStatements extends DefaultSqlStatements
		implements SqlArtifactEventAndFilterPairStorageStatements {
	/**
	 * The leading spaces let these names be joined straight after keywords such as "SELECT" and
	 * "FROM".
	 */
	protected static final String FILTER_TABLE_NAME = " ARTIFACT_EVENT_ERROR_FILTER";
	protected static final String SELECT_MATCHING_IDS_ALIAS = " MATCHING_IDS";
	/**
	 * The outer LEFT JOIN keeps every filter, even one with no matching row, and then its
	 * MATCHING_IDS columns are null. The union merges matches on FILTER_HASH with matches on
	 * FILTER_HASH_ASSOC.
	 */
	@SuppressWarnings("nls")
	protected static final String LEFT_JOIN_CLAUSE = " LEFT JOIN"
			+ "( SELECT ARTIFACT_EVENT_ERROR_FILTER.ID AS FILTER_ID, ARTIFACT_EVENT.ID AS EVENT_ID, ARTIFACT_REFERENCE.INTEGRATION_ID AS INTEGRATION_ID, "
			+ "ARTIFACT_EVENT.SCHEDULE_TIME AS SCHEDULE_TIME, ARTIFACT_EVENT.CREATION_TIME AS CREATION_TIME "
			+ "FROM ARTIFACT_EVENT_ERROR_FILTER "
			+ "LEFT JOIN ARTIFACT_EVENT ON ARTIFACT_EVENT_ERROR_FILTER.FILTER_HASH = ARTIFACT_EVENT.FILTER_HASH "
			+ "INNER JOIN ARTIFACT_REFERENCE ON ARTIFACT_EVENT_ERROR_FILTER.ARTIFACT_REFERENCE_ID = ARTIFACT_REFERENCE.ID "
			+ "UNION "
			+ "SELECT ARTIFACT_EVENT_ERROR_FILTER.ID, ARTIFACT_EVENT.ID, ARTIFACT_REFERENCE.INTEGRATION_ID, ARTIFACT_EVENT.SCHEDULE_TIME, ARTIFACT_EVENT.CREATION_TIME "
			+ "FROM ARTIFACT_EVENT_ERROR_FILTER "
			+ "RIGHT JOIN ARTIFACT_EVENT ON ARTIFACT_EVENT_ERROR_FILTER.FILTER_HASH_ASSOC = ARTIFACT_EVENT.FILTER_HASH "
			+ "INNER JOIN ARTIFACT_REFERENCE ON ARTIFACT_EVENT_ERROR_FILTER.ASSOC_ARTIFACT_REFERENCE_ID = ARTIFACT_REFERENCE.ID) MATCHING_IDS "
			+ "ON ARTIFACT_EVENT_ERROR_FILTER.ID = MATCHING_IDS.FILTER_ID";

	/**
	 * Ends at "INNER JOIN ARTIFACT_EVENT" so that each half of the union can append its own ON
	 * condition.
	 */
	private static final String INNER_SELECT_WITHOUT_ON = "SELECT "
			+ "ARTIFACT_EVENT_ERROR_FILTER.ID AS FILTER_ID, ARTIFACT_EVENT.ID AS EVENT_ID, "
			+ "ARTIFACT_EVENT.SCHEDULE_TIME AS SCHEDULE_TIME, ARTIFACT_EVENT.CREATION_TIME AS CREATION_TIME, "
			+ "ARTIFACT_EVENT.INTEGRATION_ID AS INTEGRATION_ID, "
			+ "ARTIFACT_EVENT_ERROR_FILTER.SEARCH_TEXT AS SEARCH_TEXT "
			+ "FROM ARTIFACT_EVENT_ERROR_FILTER "
			+ "INNER JOIN ARTIFACT_EVENT";

	/**
	 * Only filters that have a matching event appear here. UNION drops identical rows, so a pair
	 * matched through both hashes is listed once. The EVENT_FILTER_PAIRS alias lets the appended
	 * WHERE refer to SEARCH_TEXT and INTEGRATION_ID.
	 */
	@SuppressWarnings("nls")
	protected static final String FULL_INNER_SELECT =
			"(" + INNER_SELECT_WITHOUT_ON
					+ " ON ARTIFACT_EVENT_ERROR_FILTER.FILTER_HASH = ARTIFACT_EVENT.FILTER_HASH "
					+ "UNION " + INNER_SELECT_WITHOUT_ON
					+ " ON ARTIFACT_EVENT_ERROR_FILTER.FILTER_HASH_ASSOC = ARTIFACT_EVENT.FILTER_HASH) EVENT_FILTER_PAIRS";

	@SuppressWarnings("nls")
	private static final String SELECT_COUNT_WITHOUT_WHERE = "SELECT COUNT(*) FROM" + FULL_INNER_SELECT;

	protected static final String ORDER_BY = " ORDER BY SCHEDULE_TIME, CREATION_TIME, INTEGRATION_ID";
	/**
	 * The deletion order leaves out SCHEDULE_TIME and uses EVENT_ID as the last tie-breaker.
	 */
	protected static final String ORDER_BY_FOR_DELETION = " ORDER BY CREATION_TIME, EVENT_ID";

	private static final String PAGINATION_PATTERN = " OFFSET %s ROWS FETCH NEXT %s ROWS ONLY";

	protected static final String SEARCH_CONDITION = " SEARCH_TEXT LIKE ?";

	@SuppressWarnings("nls")
	protected static final String SELECT_IDS_WITHOUT_WHERE = "SELECT FILTER_ID, EVENT_ID, INTEGRATION_ID FROM"
			+ FULL_INNER_SELECT;

	@SuppressWarnings("nls")
	protected static final String SELECT_ALL_FILTER_IDS_WITHOUT_WHERE = "SELECT" + FILTER_TABLE_NAME + ".ID,"
			+ SELECT_MATCHING_IDS_ALIAS + ".EVENT_ID,"
			+ SELECT_MATCHING_IDS_ALIAS + ".INTEGRATION_ID FROM"
			+ FILTER_TABLE_NAME + LEFT_JOIN_CLAUSE;

	@Inject
	DefaultSqlArtifactEventAndFilterPairStorageStatements() {
		super();
	}

	public DefaultSqlArtifactEventAndFilterPairStorageStatements(DataSourceMatcher matcher) {
		super(matcher);
	}

	@Override
	public String listFiltersAndMatchingEventsIds(int offset, int pageSize,
			ArtifactEventErrorFilterStorageFilter filter,
			boolean forDeletion) {
		String orderQuery = forDeletion ? ORDER_BY_FOR_DELETION : ORDER_BY;
		// Example: integration IDs [a, b], a search text, offset 0 and size 50 give "... WHERE
		// INTEGRATION_ID IN (?,?) AND SEARCH_TEXT LIKE ? ORDER BY ... OFFSET 0 ROWS FETCH NEXT 50
		// ROWS ONLY".
		return SELECT_IDS_WITHOUT_WHERE + filterWhereClause(filter) + orderQuery
				+ String.format(PAGINATION_PATTERN, offset, pageSize);
	}

	@Override
	public String count(ArtifactEventErrorFilterStorageFilter filter) {
		// Takes the same WHERE as the listing but no ordering or paging.
		return SELECT_COUNT_WITHOUT_WHERE + filterWhereClause(filter);
	}

	@SuppressWarnings("nls")
	@Override
	public String listAllFiltersAndMatchingEventsIds() {
		// Adds no WHERE and no paging, so every filter is returned, including filters with no
		// matched event.
		return SELECT_ALL_FILTER_IDS_WITHOUT_WHERE
				+ " ORDER BY MATCHING_IDS.SCHEDULE_TIME, MATCHING_IDS.CREATION_TIME, MATCHING_IDS.INTEGRATION_ID";
	}

	@SuppressWarnings("nls")
	@Override
	public String deleteFilters(List<String> filterIdsToDelete) {
		// Writes one placeholder per filter ID, in list order.
		return "DELETE FROM ARTIFACT_EVENT_ERROR_FILTER WHERE" + idsCondition(filterIdsToDelete);
	}

	/**
	 * Returns an empty string when neither the integration IDs nor the text are present, so the
	 * query is left unfiltered.
	 */
	protected String filterWhereClause(ArtifactEventErrorFilterStorageFilter filter) {
		StringBuilder sql = new StringBuilder();

		if (filter.getIntegrationIds().isPresent()) {
			appendCondition(sql, integrationCondition(filter.getIntegrationIds().get()));
		}
		if (filter.getText().isPresent()) {
			appendCondition(sql, SEARCH_CONDITION);
		}

		return sql.toString();
	}

	/**
	 * The first condition opens the WHERE, and each later one is joined with AND.
	 */
	private void appendCondition(StringBuilder sql, String condition) {
		if (sql.length() > 0) {
			sql.append(" AND");
		} else {
			sql.append(" WHERE");
		}
		sql.append(condition);
	}

	@SuppressWarnings("nls")
	private String integrationCondition(List<String> integrationIds) {
		if (!integrationIds.isEmpty()) {
			String inCondition = integrationIds.stream().map(id -> "?").collect(Collectors.joining(",", "(", ")"));
			return MessageFormat.format(" INTEGRATION_ID IN {0}", inCondition);
		} else {
			return " INTEGRATION_ID IS NULL";
		}
	}

	@SuppressWarnings("nls")
	private String idsCondition(List<String> filterIds) {
		if (!filterIds.isEmpty()) {
			String inCondition = filterIds.stream().map(id -> "?").collect(Collectors.joining(",", "(", ")"));
			return MessageFormat.format(" ARTIFACT_EVENT_ERROR_FILTER.ID IN {0}", inCondition);
		} else {
			// An empty list gives IS NULL in place of an empty IN (), which SQL would reject.
			return " ARTIFACT_EVENT_ERROR_FILTER.ID IS NULL";
		}
	}
}
