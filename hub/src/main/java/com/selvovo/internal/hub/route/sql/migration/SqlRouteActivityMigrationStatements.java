/*
 * Supplies the SQL that the generic migrator runs over ROUTE_ACTIVITY, restricted to one
 * integration whose id is the only parameter of both the select and the count query.
 */
package com.selvovo.internal.hub.route.sql.migration;

import com.google.common.collect.ImmutableList;
import com.selvovo.hub.sql.migration.SqlStorageServiceMigratorStatements;
import com.selvovo.hub.sql.statement.DefaultSqlStatements;

import java.util.List;

class SqlRouteActivityMigrationStatements extends DefaultSqlStatements implements SqlStorageServiceMigratorStatements {

	private final String integrationId;

	/**
	 * Column order here fixes the indices readEntry reads, from 1 for ID through 8 for
	 * LARGE_TARGET_CONTAINER_ATTRS.
	 */
	@Override
	public String select() {
		return "SELECT ID, INTEGRATION_ID, SOURCE_PARTITION_ID, SMALL_SOURCE_CONTAINER_ATTRS, LARGE_SOURCE_CONTAINER_ATTRS, "
				+ "TARGET_PARTITION_ID, SMALL_TARGET_CONTAINER_ATTRS, LARGE_TARGET_CONTAINER_ATTRS FROM ROUTE_ACTIVITY "
				+ "WHERE INTEGRATION_ID = ?";
	}

	@Override
	public List<String> selectParameters() {
		return ImmutableList.of(integrationId);
	}

	@Override
	public String count() {
		return "SELECT COUNT(*) FROM ROUTE_ACTIVITY WHERE INTEGRATION_ID = ?";
	}

	@Override
	public List<String> countParameters() {
		return ImmutableList.of(integrationId);
	}

	/**
	 * Seven placeholders, filled in this order by populateUpdateStatement; only the attribute and
	 * hash columns change, and the row is matched by ID.
	 */
	@Override
	public String update() {
		return "UPDATE ROUTE_ACTIVITY SET SMALL_SOURCE_CONTAINER_ATTRS = ?, LARGE_SOURCE_CONTAINER_ATTRS = ?, ROUTE_SOURCE_HASH = ?, "
				+ "SMALL_TARGET_CONTAINER_ATTRS = ?, LARGE_TARGET_CONTAINER_ATTRS = ?, ROUTE_TARGET_HASH = ? "
				+ "WHERE ID = ?";
	}

	public SqlRouteActivityMigrationStatements(final String integrationId) {
		this.integrationId = integrationId;
	}
}
