/*
 * Gives Spring five Liquibase changelog resources for artifact events, historical activity and
 * error filters, including MSSQL statistics and index changelogs.
 */
package com.selvovo.internal.hub.artifactevent.sql;

import com.google.common.collect.ImmutableList;
import com.selvovo.hub.sql.liquibase.LiquibaseChangelogProvider;

import java.util.List;

import org.springframework.stereotype.Component;

@Component
public class ArtifactEventChangelogProvider implements LiquibaseChangelogProvider {

	@Override
	public List<String> getResourceNames() {
		// The immutable list keeps this order, so the baseline changelogs come before the MSSQL
		// statistics ones; with no @Order the bean gets Spring's default lowest precedence.
		return ImmutableList.of(
				"com/selvovo/internal/hub/artifactevent/sql/artifact-event-baseline.changelog.xml",
				"com/selvovo/internal/hub/artifactevent/sql/historical-activity-baseline.changelog.xml",
				"com/selvovo/internal/hub/artifactevent/sql/artifact-event-error-filter-baseline.changelog.xml",
				"com/selvovo/internal/hub/artifactevent/sql/artifact-event-create-mssql-statistics-and-indexes-baseline.changelog.xml",
				"com/selvovo/internal/hub/artifactevent/sql/artifact-event-error-filter-create-mssql-statistics-baseline.changelog.xml"
				);
	}
}
