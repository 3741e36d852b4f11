/*
 * Counts the rows in the corrupt-association table per integration and returns them as a map from
 * integration ID to count. A single grouped query runs through the injected executor as a named
 * operation, tagged with a "retrieve" metrics name built under the class's own metrics name.
 */
package com.selvovo.internal.hub.association.sql;

import com.selvovo.hub.association.ArtifactAssociationCorruptDataStorageService;
import com.selvovo.hub.sql.NamedSqlOperation;
import com.selvovo.hub.sql.SqlOperationExecutor;
import com.selvovo.hub.sql.statement.SqlStatementSupport;
import com.selvovo.metrics.MetricsName;

import java.util.HashMap;
import java.util.Map;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

@Component
public class SqlArtifactAssociationCorruptDataStorageService implements ArtifactAssociationCorruptDataStorageService {
	private static final MetricsName BASE_METRICS_NAME = MetricsName.name(
			SqlArtifactAssociationCorruptDataStorageService.class);
	
	/**
	 * Table information for ARTIFACT_ASSOCIATION_CORRUPT table.
	 */
	protected static final String TABLE_NAME = "ARTIFACT_ASSOCIATION_CORRUPT";

	private static final MetricsName METRICS_NAME_RETRIEVE = MetricsName.name(
			SqlArtifactAssociationCorruptDataStorageService.BASE_METRICS_NAME,
			new String[]{ "retrieve" });
	
	/**
	 * Each result row holds the integration ID in column 1 and its row count in column 2. All NULL
	 * IDs fall into one group, which COUNT(INTEGRATION_ID) reports as 0.
	 */
	private static final String SELECT_COUNT_BY_INTEGRATION = //
			"SELECT INTEGRATION_ID, COUNT(INTEGRATION_ID) FROM " + TABLE_NAME + //
					" GROUP BY INTEGRATION_ID";
	
	private final SqlOperationExecutor sqlExecutor;

	@Inject
	public SqlArtifactAssociationCorruptDataStorageService(SqlOperationExecutor sqlExecutor) {
		this.sqlExecutor = sqlExecutor;
	}

	@Override
	public Map<String, Integer> getNumberCorruptAssociationsByIntegrationId() {
		return this.sqlExecutor.execute(NamedSqlOperation.create(METRICS_NAME_RETRIEVE, connection -> SqlStatementSupport.<Map<String, Integer>> createStatementAndExecuteQuery(
				connection, SELECT_COUNT_BY_INTEGRATION, resultSet -> {
					// A new map is built on each call. GROUP BY makes the IDs unique, so no put
					// overwrites another, and an empty table yields an empty map.
					Map<String, Integer> corruptAssociationsByIntegrationId = new HashMap<>();
					while (resultSet.next()) {
						corruptAssociationsByIntegrationId.put(resultSet.getString(1), resultSet.getInt(2));
					}
					return corruptAssociationsByIntegrationId;
				})));
	}
}
