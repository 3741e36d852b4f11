/*
 * Dialect-specific builders of the unreconciled-person-handle query text. Both methods take the
 * ITSM integrations, the per-repository excluded requester and watcher fields, and the excluded
 * integrations, so the text can hold one placeholder per value the service binds.
 */
package com.selvovo.internal.hub.persontracking.sql;

import com.selvovo.hub.sql.statement.SqlStatements;

import java.util.List;
import java.util.Map;
import java.util.Optional;

public interface SqlUserCountStatements extends SqlStatements {

	Optional<String> visitUnreconciledPersonHandleIds(List<String> itsmIntegrations,
			Map<String, List<String>> excludedRequesterFields,
			Map<String, List<String>> excludedWatcherFields, List<String> excludedIntegrations);

	/**
	 * Used when the CTE form is empty; the service binds its parameter set three times in a row.
	 */
	Optional<String> visitUnreconciledPersonHandleIdsWithoutCte(List<String> itsmIntegrations,
			Map<String, List<String>> excludedRequesterFields,
			Map<String, List<String>> excludedWatcherFields, List<String> excludedIntegrations);
}
