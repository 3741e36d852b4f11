/*
 * Oracle queries that read person observations with their repository fields joined in, folding the
 * field rows of each observation into one comma-separated REPOSITORY_FIELDS column. The single-row
 * lookup and the date range listing both build on the shared select, grouping and ordering
 * fragments.
 */
package com.selvovo.internal.hub.persontracking.sql;

import com.selvovo.hub.sql.datasource.DataSourceMatchers;

import java.util.Optional;

public class OracleSqlPersonObservationStoreStatements extends DefaultSqlPersonObservationStoreStatements {
	
	/**
	 * LISTAGG joins the field values with commas, and ORDER BY NULL puts them in no particular
	 * order. The LEFT JOIN keeps observations that have no field rows.
	 */
	private static final String SELECT_FROM_JOIN_TABLE = "SELECT OBS.ID, "
			+ "PERSON_HANDLE_ID, "
			+ "CONNECTOR_LABEL, "
			+ "REPOSITORY_LABEL, "
			+ "INTEGRATION_SCENARIO_NAME, "
			+ "COLLECTION_PROJECT_LABEL, "
			+ "MODEL_FIELDS, "
			+ "OBSERVATION_DATE, "
			+ "COUNT, "
			+ "INTEGRATION_ID, "
			+ "REPOSITORY_ID, "
			+ "LISTAGG(REPOSITORY_FIELD, ',') WITHIN GROUP(ORDER BY NULL) AS REPOSITORY_FIELDS "
			+ "FROM PERSON_OBSERVATION OBS "
			+ "LEFT JOIN PERSON_OBSERVATION_REPO_FIELDS FIELDS ON OBS.ID = FIELDS.PERSON_OBSERVATION_ID";
	
			/**
			 * Oracle requires every non-aggregated selected column to appear in GROUP BY, so this
			 * list must track the columns selected above.
			 */
			private static final String GROUP_BY = " GROUP BY OBS.ID, "
					+ "PERSON_HANDLE_ID, "
					+ "CONNECTOR_LABEL, "
					+ "REPOSITORY_LABEL, "
					+ "INTEGRATION_SCENARIO_NAME, "
					+ "COLLECTION_PROJECT_LABEL, "
					+ "MODEL_FIELDS, "
					+ "OBSERVATION_DATE, "
					+ "COUNT, "
					+ "INTEGRATION_ID, "
					+ "REPOSITORY_ID";
			
			private static final String ORDER_BY = " ORDER BY OBSERVATION_DATE ASC";
	
	public OracleSqlPersonObservationStoreStatements() {
		super(DataSourceMatchers.oracle());
	}

	@Override
	public Optional<String> retrieve() {
		StringBuilder sql = new StringBuilder();
		
		sql.append(SELECT_FROM_JOIN_TABLE);
		// Takes five parameters, with the project label bound twice. Because = never matches NULL,
		// a null argument matches a stored null only through the IS NULL branch.
		sql.append(" WHERE PERSON_HANDLE_ID = ? AND INTEGRATION_SCENARIO_NAME = ? AND (COLLECTION_PROJECT_LABEL = ? OR (COLLECTION_PROJECT_LABEL IS NULL AND ? IS NULL)) AND OBSERVATION_DATE = ?");
		sql.append(GROUP_BY);
		
		return Optional.of(sql.toString());
	}

	@Override
	public Optional<String> listWithinDateRange() {
		StringBuilder sql = new StringBuilder();

		sql.append(SELECT_FROM_JOIN_TABLE);
		// The start date is included and the end date excluded. GROUP BY must come before ORDER
		// BY, which lists rows oldest first.
		sql.append(" WHERE OBSERVATION_DATE >= ? AND OBSERVATION_DATE < ?");
		sql.append(GROUP_BY);
		sql.append(ORDER_BY);

		return Optional.of(sql.toString());
	}

}
