/*
 * Supplies the SQL string for each route activity operation run by SqlRouteActivityService;
 * callers bind parameters by position, and removeAllInIntegrations builds its IN list from the
 * given ids.
 */
package com.selvovo.internal.hub.route.sql;

import com.selvovo.hub.sql.statement.SqlStatements;

import java.util.List;

/**
 * Generates SQL statements for {@link SqlRouteActivityService}.
 * 
 */
public interface SqlRouteActivityStatements extends SqlStatements {

	String insert();

	String update();

	String selectRouteActivitiesByIntegration();

	String selectByIntegrationIdAndRouteSourceHashAndRouteTargetHash();

	String selectAllIntegrationIds();

	String removeAllInIntegrations(List<String> ids);

	String removeAll();

}
