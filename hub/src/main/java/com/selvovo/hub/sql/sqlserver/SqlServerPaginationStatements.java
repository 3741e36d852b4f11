package com.selvovo.hub.sql.sqlserver;

import com.google.common.base.Joiner;
import com.google.common.base.Preconditions;

import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

/**
 * SQL Statement building for pagination.
 */
public class SqlServerPaginationStatements {
	private static final String SELECT_PATTERN = "SELECT %s FROM";
	private static final String ORDER_BY = " ORDER BY ";
	/**
	 * Numbers rows inside a derived table ordered by the given columns, so the outer WHERE can
	 * filter by row position.
	 */
	private static final String ROWNUM_SUBQUERY_PATTERN = " ( SELECT ROW_NUMBER() OVER (%s ) AS RowNum, %s* FROM %s%s )";
	private static final String AS_ROW_CONSTRAINED_RESULT = " AS RowConstrainedResult";
	/**
	 * Note that the SQL SERVER convention is for the offset parameter to be strictly greater than the start row by 1.
	 */
	private static final String PAGINATION_PATTERN = " WHERE RowNum > %s AND RowNum <= %s";

	/**
	 * Return a SQL statement, using SQL SERVER conventions, for pagination.
	 * 
	 * 
	 * @param tableName
	 *            the name of the table to select from
	 * @param selectedColumns
	 *            the names of the columns to select.
	 * @param orderedColumns
	 *            the ordered list of columns that must define the sort order for the result set.
	 * @param whereClause
	 *            the where clause to use. May be empty.
	 */
	public String selectWithPagination(String tableName, List<String> selectedColumns, List<String> orderedColumns,
			String whereClause, int offset, int pageSize) {
		return selectWithPagination(tableName, Optional.empty(), selectedColumns, orderedColumns,
				Optional.of(whereClause), offset, pageSize, false, true);
	}

	/**
	 * Return a SQL statement, using SQL SERVER conventions, for pagination.
	 * 
	 * 
	 * @param tableName
	 *            the name of the table to select from
	 * @param selectedColumns
	 *            the names of the columns to select.
	 * @param orderedColumns
	 *            the ordered list of columns that must define the sort order for the result set.
	 */
	public String selectWithPagination(String tableName, List<String> selectedColumns, List<String> orderedColumns,
			int offset, int pageSize) {
		return selectWithPagination(tableName, Optional.empty(), selectedColumns, orderedColumns, Optional.empty(),
				offset, pageSize, false, true);
	}
	
	/**
	 * tableToSelectFrom becomes a "table." prefix for the subquery's "*" so joined columns of only
	 * that table are returned.
	 */
	public String selectWithPagination(String fromClause, Optional<String> tableToSelectFrom, List<String> selectedColumns,
			List<String> orderedColumns, String whereClause, int offset, int pageSize,
			boolean appendSelectorToOrderedColumns) {
		String tableSelector = tableToSelectFrom.map(t -> t + ".").orElse("");
		return selectWithPagination(fromClause, Optional.of(tableSelector), selectedColumns, orderedColumns,
				Optional.of(whereClause), offset, pageSize, appendSelectorToOrderedColumns, true);
	}
	
	/**
	 * Same as selectWithPagination but leaves off the outer ORDER BY, so the result can be
	 * embedded as a subquery where ORDER BY may not be allowed.
	 */
	public String selectWithPaginationInSubquery(String fromClause, Optional<String> tableToSelectFrom, List<String> selectedColumns,
			List<String> orderedColumns, String whereClause, int offset, int pageSize,
			boolean appendSelectorToOrderedColumns) {
		String tableSelector = tableToSelectFrom.map(t -> t + ".").orElse("");
		return selectWithPagination(fromClause, Optional.of(tableSelector), selectedColumns, orderedColumns,
				Optional.of(whereClause), offset, pageSize, appendSelectorToOrderedColumns, false);
	}

	/**
	 * Example output: SELECT a FROM ( SELECT ROW_NUMBER() OVER ( ORDER BY a ) AS RowNum, * FROM t
	 * WHERE x ) AS RowConstrainedResult WHERE RowNum > 0 AND RowNum <= 10 ORDER BY a.
	 */
	private String selectWithPagination(String tableName, Optional<String> targetTableSelector,
			List<String> selectedColumns, List<String> orderedColumns, Optional<String> whereClause, int offset,
			int pageSize, boolean appendSelectorToOrderedColumns, boolean appendOrderAtEnd) {
		// ROW_NUMBER() OVER needs an ORDER BY and the SELECT list needs a column, so both lists
		// must be non-empty.
		Preconditions.checkArgument(!selectedColumns.isEmpty(), "Must provide at least one selectedColumn");
		Preconditions.checkArgument(!orderedColumns.isEmpty(), "Must provide at least one orderedColumn");

		List<String> subQueryOrderedColumns = orderedColumns;
		// Prefixing only applies inside the subquery; the outer ORDER BY uses the bare names since
		// the derived table exposes unqualified columns.
		if (appendSelectorToOrderedColumns && targetTableSelector.isPresent()) {
			subQueryOrderedColumns = orderedColumns.stream().map(column -> targetTableSelector.get() + column)
					.collect(Collectors.toList());
		}
		String paginationQuery = selectStatement(selectedColumns)
				+ rowNumSubQuery(subQueryOrderedColumns, tableName, targetTableSelector, whereClause)
				+ asRowConstrainedResult() + paginationWhere(offset, pageSize);
		if(appendOrderAtEnd) {
			paginationQuery += orderBy(orderedColumns);
		}
		return paginationQuery;
	}

	private String orderBy(List<String> orderedColumns) {
		return ORDER_BY + commaDelimit(orderedColumns);
	}

	private String paginationWhere(int offset, int pageSize) {
		// offset + pageSize overflows for values near Integer.MAX_VALUE.
		return String.format(PAGINATION_PATTERN, offset, offset + pageSize);
	}

	private String asRowConstrainedResult() {
		return AS_ROW_CONSTRAINED_RESULT;
	}

	private String rowNumSubQuery(List<String> orderedColumns, String tableName, Optional<String> targetTableSelector,
			Optional<String> whereClause) {
		return String.format(ROWNUM_SUBQUERY_PATTERN, orderBy(orderedColumns), targetTableSelector.orElse(""),
				tableName, prependSpace(whereClause));
	}

	private String selectStatement(List<String> selectedColumns) {
		return String.format(SELECT_PATTERN, commaDelimit(selectedColumns));
	}

	private String prependSpace(Optional<String> whereClause) {
		// A blank where clause adds nothing; otherwise it is trimmed and separated by one space.
		return whereClause.filter(s -> !s.trim().isEmpty()).map(s -> " " + s.trim()).orElse("");
	}

	private String commaDelimit(List<String> orderedColumns) {
		return Joiner.on(", ").join(orderedColumns);
	}
}
