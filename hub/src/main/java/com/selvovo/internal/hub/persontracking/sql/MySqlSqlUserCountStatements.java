/*
 * MySQL statements for user counting, which keep the inherited defaults except for the
 * unreconciled handle query.
 */
package com.selvovo.internal.hub.persontracking.sql;

import com.selvovo.hub.sql.datasource.DataSourceMatchers;

import java.util.List;
import java.util.Map;
import java.util.Optional;

public class MySqlSqlUserCountStatements extends DefaultSqlUserCountStatements {

	public MySqlSqlUserCountStatements() {
		super(DataSourceMatchers.mysql());
	}

	@Override
	public Optional<String> visitUnreconciledPersonHandleIds(List<String> requesterIntegrations,
			Map<String, List<String>> excludedRequesterFields, Map<String, List<String>> excludedWatcherFields,
			List<String> excludedIntegrations) {
		// Ignores all four arguments and returns an empty Optional, so this class supplies no
		// statement text for this query.
		return Optional.empty();
	}

}
