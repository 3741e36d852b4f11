/*
 * Supplies the select, count and update SQL used to migrate HISTORICAL_ACTIVITY rows belonging to
 * one integration, with bind parameters drawn from that integration's id.
 */
package com.selvovo.internal.hub.artifactevent.sql;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.selvovo.hub.integration.Integration;
import com.selvovo.hub.sql.migration.SqlStorageServiceMigratorStatements;

import java.util.List;

class HistoricalActivityMigratorStatements implements SqlStorageServiceMigratorStatements {
	private final Integration integration;

	HistoricalActivityMigratorStatements(Integration integration) {
		// Rejecting null here keeps both parameter lists from failing later on getId.
		this.integration = Preconditions.checkNotNull(integration);
	}

	@Override
	public String select() {
		// Binds exactly one parameter, the integration id from selectParameters.
		return "SELECT ID, ACTIVITY FROM HISTORICAL_ACTIVITY WHERE INTEGRATION_ID = ?";
	}

	@Override
	public List<String> selectParameters() {
		return ImmutableList.of(integration.getId());
	}

	@Override
	public String count() {
		return "SELECT COUNT(*) FROM HISTORICAL_ACTIVITY WHERE INTEGRATION_ID = ?";
	}

	@Override
	public List<String> countParameters() {
		return ImmutableList.of(integration.getId());
	}

	@Override
	public String update() {
		// Parameters bind in order: the new ACTIVITY value first, then the row ID read by
		// select().
		return "UPDATE HISTORICAL_ACTIVITY SET ACTIVITY = ? WHERE ID = ?";
	}
}
