/*
 * Supplies the single Liquibase changelog resource that sets up the database schema used by the
 * configuration transfer delta storage in this package.
 */
package com.selvovo.internal.hub.configuration.transfer.sql;

import com.google.common.collect.ImmutableList;
import com.selvovo.hub.sql.liquibase.LiquibaseChangelogProvider;

import java.util.List;

import org.springframework.stereotype.Component;

@Component
public class ConfigurationTransferDeltaChangelogProvider implements LiquibaseChangelogProvider {

	@Override
	public List<String> getResourceNames() {
		// The resource path is on the classpath, and the returned list cannot be modified.
		return ImmutableList
				.of("com/selvovo/internal/hub/configuration/transfer/sql/configuration-transfer-delta-baseline.changelog.xml");
	}

}
