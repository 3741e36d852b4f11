/*
 * Registers one Liquibase changelog resource, the baseline schema for the configuration delta
 * table, through the changelog provider contract.
 */
package com.selvovo.internal.hub.configuration.delta.sql;

import com.google.common.collect.ImmutableList;
import com.selvovo.hub.sql.liquibase.LiquibaseChangelogProvider;

import java.util.List;

import org.springframework.stereotype.Component;

@Component
public class ConfigurationDeltaChangelogProvider implements LiquibaseChangelogProvider {
	@Override
	public List<String> getResourceNames() {
		// The returned list is immutable, so callers cannot add further resources to it.
		return ImmutableList
				.of("com/selvovo/internal/hub/configuration/delta/sql/configuration-delta-baseline.changelog.xml");
	}
}
