/*
 * Declares the SQL text for each read and write on the PERSON_OBSERVATION table, one method per
 * statement, so each database dialect can supply its own string. The Optional-returning queries
 * let an implementation supply no text for that query.
 */
package com.selvovo.internal.hub.persontracking.sql;

import com.selvovo.hub.sql.statement.SqlStatements;

import java.util.Optional;

public interface SqlPersonObservationStoreStatements extends SqlStatements {

	/**
	 * Table name shared by the implementations; the SQL Server variant builds its SELECT from it.
	 */
	final String TABLE_NAME = "PERSON_OBSERVATION";

	String insert();

	String findIdForUpdate();

	String update();

	Optional<String> listWithinDateRange();

	Optional<String> listWithinDateRangeExcludingRepositoryFields();

	String count();

	String removeBefore();

	Optional<String> retrieve();

	Optional<String> retrieveExcludingRepositoryFields();

	String retrieveUserCountMetric();

	String retrieveUserCountMetricStartDate();

	String retrieveTrackedIntegrations();

	String retrieveTrackedFieldLabels();

	String retrieveTrackedRepositories();

	String retrieveRepositoryAndIntegrationIds();

}
