/*
 * Gives the Liquibase changelog resources for the artifact revision table: the baseline first,
 * then two changes that add columns.
 */
package com.selvovo.internal.services.sql.artifactrevision;

import com.google.common.collect.ImmutableList;
import com.selvovo.hub.sql.liquibase.LiquibaseChangelogProvider;

import java.util.List;

import org.springframework.stereotype.Component;

@Component
public class ArtifactRevisionChangelogProvider implements LiquibaseChangelogProvider {
	@Override
	public List<String> getResourceNames() {
		// Keep the listed order, because each later changelog alters the table that the baseline
		// creates.
		return ImmutableList.of(
				"com/selvovo/internal/services/sql/artifactrevision/artifact-revision-baseline.changelog.xml",
				"com/selvovo/internal/services/sql/artifactrevision/21.2-artifact-revision-add-revision-is-from-change-detection-column.changelog.xml",
				"com/selvovo/internal/services/sql/artifactrevision/21.3-artifact-revision-add-change-detection-identifier-column.changelog.xml"
		);
	}
}
