/*
 * Registers the Liquibase changelog resources for the migration tables: state, pause state,
 * changed artifacts and artifact handles. As a Spring component implementing
 * LiquibaseChangelogProvider, it returns a fixed, immutable list of classpath paths in the order
 * written.
 */
package com.selvovo.internal.hub.migration.sql;

import com.google.common.collect.ImmutableList;
import com.selvovo.hub.sql.liquibase.LiquibaseChangelogProvider;

import java.util.List;

import org.springframework.stereotype.Component;

@Component
public class MigrationLiquibaseChangelogProvider implements LiquibaseChangelogProvider {

	@Override
	public List<String> getResourceNames() {
		return ImmutableList.of("com/selvovo/internal/hub/migration/sql/migration-state-baseline.changelog.xml",
				"com/selvovo/internal/hub/migration/sql/migration-pause-state-baseline.changelog.xml",
				"com/selvovo/internal/hub/migration/sql/migration-changed-artifacts-baseline.changelog.xml",
				"com/selvovo/internal/hub/migration/sql/migration-artifact-handles-baseline.changelog.xml");
	}
}
