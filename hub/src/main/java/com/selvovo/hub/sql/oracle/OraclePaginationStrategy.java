/*
 * Wraps an arbitrary query in Oracle ROWNUM subqueries to return one page of rows.
 */
package com.selvovo.hub.sql.oracle;

import java.util.List;
import java.util.stream.Collectors;

import org.springframework.stereotype.Component;

@Component
public class OraclePaginationStrategy {

	public String paginatedQuery(String query, int offset, int pageSize) {
		// For offset 20 and pageSize 10, the inner filter keeps ROWNUM <= 30 and the outer one
		// keeps RNUM > 20, which gives rows 21 to 30.
		return "SELECT * FROM (SELECT PAGQ.*, ROWNUM RNUM FROM (" + query + ") PAGQ WHERE ROWNUM <= " + (offset + pageSize)
				+ ") WHERE RNUM > " + offset;
	}

	public String paginatedQueryForColumns(String query, List<String> columns, int offset, int pageSize) {
		// Qualifying the chosen columns with the FILPAGQ alias leaves the helper RNUM column out
		// of the result.
		List<String> columnsWithTableAppended = columns.stream().map(column -> "FILPAGQ." + column)
				.collect(Collectors.toList());
		String columnQuery = String.join(",", columnsWithTableAppended);
		return "SELECT " + columnQuery + " FROM (SELECT PAGQ.*, ROWNUM RNUM FROM (" + query + ") PAGQ WHERE ROWNUM <= "
				+ (offset + pageSize) + ") FILPAGQ WHERE RNUM > " + offset;
	}
}
