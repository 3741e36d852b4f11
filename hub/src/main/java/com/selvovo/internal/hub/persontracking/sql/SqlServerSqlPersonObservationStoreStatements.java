/*
 * SQL Server variant of the person-observation statements. The count reads without locks, while
 * the single-row lookup and the date-range listing select each observation with its repository
 * fields folded into one comma-separated column. All other statements come from the default class.
 */
package com.selvovo.internal.hub.persontracking.sql;

import com.selvovo.hub.sql.datasource.DataSourceMatchers;

import java.util.Optional;

public class SqlServerSqlPersonObservationStoreStatements extends DefaultSqlPersonObservationStoreStatements {

	public SqlServerSqlPersonObservationStoreStatements() {
		super(DataSourceMatchers.sqlServer());
	}

	private final static String WITH_NOLOCK = " WITH (NOLOCK)";
	/**
	 * FOR XML PATH('') concatenates each REPOSITORY_FIELD row of this observation (matched on
	 * OBS.ID) with a leading comma, and STUFF then removes the first character; fields A and B
	 * give ',A,B' and then 'A,B'.
	 */
	private final static String REPO_FIELDS = "STUFF((SELECT ',' + REPOSITORY_FIELD FROM PERSON_OBSERVATION_REPO_FIELDS WHERE PERSON_OBSERVATION_ID = OBS.ID FOR XML PATH('')), 1, 1, '') AS REPOSITORY_FIELDS";
	private final static String SELECT_FROM_TABLE = "SELECT ID, PERSON_HANDLE_ID, CONNECTOR_LABEL, REPOSITORY_LABEL, INTEGRATION_SCENARIO_NAME, COLLECTION_PROJECT_LABEL, MODEL_FIELDS, OBSERVATION_DATE, COUNT, INTEGRATION_ID, REPOSITORY_ID, "
			+ REPO_FIELDS
			+ " FROM " + TABLE_NAME + " OBS";
	private final static String ORDER_BY = " ORDER BY OBSERVATION_DATE ASC";

	@Override
	public String count() {
		// The NOLOCK hint sits between the count's base and its WHERE part.
		return countBase() + uncomittedRead() + countWhere();
	}

	@Override
	protected String uncomittedRead() {
		return WITH_NOLOCK;
	}

	@Override
	public Optional<String> retrieve() {
		// The COLLECTION_PROJECT_LABEL test also matches NULL to NULL, so the same label value
		// must be bound to both the third and the fourth parameter.
		return Optional.of(SELECT_FROM_TABLE
				+ " WHERE PERSON_HANDLE_ID = ? AND INTEGRATION_SCENARIO_NAME = ? AND (COLLECTION_PROJECT_LABEL = ? OR (COLLECTION_PROJECT_LABEL IS NULL AND ? IS NULL)) AND OBSERVATION_DATE = ?");
	}

	@Override
	public Optional<String> listWithinDateRange() {
		// Half-open range: the start is inclusive, the end exclusive, and rows come oldest first.
		return Optional.of(
				SELECT_FROM_TABLE + " WHERE OBSERVATION_DATE >= ? AND OBSERVATION_DATE < ?" + ORDER_BY);
	}
}
