/*
 * Builds the SQL text for each route activity operation against the ROUTE_ACTIVITY table, which
 * SqlRouteActivityService runs by binding positional parameters in the order each string lists
 * them. Every method returns fixed text except removeAllInIntegrations, whose IN list depends on
 * the ids passed in.
 */
package com.selvovo.internal.hub.route.sql;

import com.selvovo.hub.sql.datasource.DataSourceMatcher;
import com.selvovo.hub.sql.statement.DefaultSqlStatements;
import com.selvovo.hub.sql.statement.SqlMultiParameterStringProvider;

import java.util.List;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

/**
 * The default implementation of {@link SqlRouteActivityStatements}.
 * 
 */
@Component
public class DefaultSqlRouteActivityStatements extends DefaultSqlStatements implements SqlRouteActivityStatements {

	/**
	 * Only insert and update read this constant; the other statements spell the table name
	 * literally, so a rename has to touch both.
	 */
	public static final String TABLE_NAME = "ROUTE_ACTIVITY";

	/**
	 * No-argument constructor used for injection; the other constructor hands a DataSourceMatcher
	 * to the base class.
	 */
	@Inject
	DefaultSqlRouteActivityStatements() {
		super();
	}

	public DefaultSqlRouteActivityStatements(DataSourceMatcher dataSourceMatcher) {
		super(dataSourceMatcher);
	}

	@Override
	public String insert() {
		StringBuffer bfr = new StringBuffer();

		bfr.append("INSERT INTO ");
		bfr.append(TABLE_NAME);
		bfr.append(" (");
		// This column order fixes the bind indexes used on insert: 1 ID, 2 INTEGRATION_ID, 3 to 6
		// the source partition, small and large attributes and hash, 7 to 10 the same for the
		// target, 11 PROCESSED_TIME.
		bfr.append("ID, INTEGRATION_ID, SOURCE_PARTITION_ID, SMALL_SOURCE_CONTAINER_ATTRS, LARGE_SOURCE_CONTAINER_ATTRS, ROUTE_SOURCE_HASH");
		bfr.append(", TARGET_PARTITION_ID, SMALL_TARGET_CONTAINER_ATTRS, LARGE_TARGET_CONTAINER_ATTRS, ROUTE_TARGET_HASH, PROCESSED_TIME");
		bfr.append(") VALUES (");
		bfr.append("?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?");
		bfr.append(")");

		return bfr.toString();
	}

	@Override
	public String update() {
		StringBuffer bfr = new StringBuffer();

		bfr.append("UPDATE ");
		bfr.append(TABLE_NAME);
		// Processed time binds as parameter 1 and the row id as parameter 2.
		bfr.append(" SET PROCESSED_TIME = ?");
		bfr.append(" WHERE ID = ?");

		return bfr.toString();
	}

	@Override
	public String selectRouteActivitiesByIntegration() {
		StringBuffer bfr = new StringBuffer();

		// The reader takes these three columns by index 1, 2 and 3, so their order matters.
		bfr.append("SELECT ROUTE_SOURCE_HASH, ROUTE_TARGET_HASH, PROCESSED_TIME");
		bfr.append(" FROM ROUTE_ACTIVITY");
		bfr.append(" WHERE INTEGRATION_ID = ?");

		return bfr.toString();
	}

	@Override
	public String selectByIntegrationIdAndRouteSourceHashAndRouteTargetHash() {
		StringBuffer bfr = new StringBuffer();

		bfr.append("SELECT ID FROM ROUTE_ACTIVITY");
		bfr.append(" WHERE INTEGRATION_ID = ? AND ROUTE_SOURCE_HASH = ? AND ROUTE_TARGET_HASH = ?");

		return bfr.toString();
	}

	@Override
	public String selectAllIntegrationIds() {
		StringBuffer bfr = new StringBuffer();

		bfr.append("SELECT DISTINCT INTEGRATION_ID FROM ROUTE_ACTIVITY");

		return bfr.toString();
	}

	@Override
	public String removeAllInIntegrations(List<String> ids) {
		// The parameter string is appended straight after IN, and removeByIntegrationIds binds one
		// value per id in list order, so its placeholder count must equal ids.size().
		String whereClause = SqlMultiParameterStringProvider.toParameterString(ids);
		StringBuffer bfr = new StringBuffer();

		bfr.append("DELETE FROM ROUTE_ACTIVITY");
		bfr.append(" WHERE INTEGRATION_ID IN ");
		bfr.append(whereClause);

		return bfr.toString();
	}

	@Override
	public String removeAll() {
		StringBuffer bfr = new StringBuffer();

		// No WHERE clause, so every row is deleted.
		bfr.append("DELETE FROM ROUTE_ACTIVITY");

		return bfr.toString();
	}

}
