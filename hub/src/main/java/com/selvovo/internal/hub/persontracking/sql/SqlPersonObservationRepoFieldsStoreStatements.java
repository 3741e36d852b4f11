/*
 * Holds the SQL text for PERSON_OBSERVATION_REPO_FIELDS, where every statement is keyed by
 * PERSON_OBSERVATION_ID. SqlPersonObservationRepoFieldsStore binds the observation ID as parameter
 * 1 and, for inserts, the field name as parameter 2.
 */
package com.selvovo.internal.hub.persontracking.sql;

import com.selvovo.hub.sql.statement.DefaultSqlStatements;

import org.springframework.stereotype.Component;

@Component
public class SqlPersonObservationRepoFieldsStoreStatements extends DefaultSqlStatements {

	static final String TABLE_NAME = "PERSON_OBSERVATION_REPO_FIELDS";

	private static final String INSERT = "INSERT INTO " + TABLE_NAME + " (PERSON_OBSERVATION_ID, REPOSITORY_FIELD) VALUES (?, ?)";
	private static final String SELECT = "SELECT REPOSITORY_FIELD FROM " + TABLE_NAME + " WHERE PERSON_OBSERVATION_ID = ?";
	private static final String DELETE = "DELETE FROM " + TABLE_NAME + " WHERE PERSON_OBSERVATION_ID = ?";

	public String insert() {
		return INSERT;
	}

	public String retrieve() {
		return SELECT;
	}

	public String delete() {
		return DELETE;
	}
}
