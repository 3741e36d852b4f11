/*
 * Supplies, through the LiquibaseChangelogProvider interface, one classpath changelog resource
 * name: the baseline for the missing stored artifact strategy table, registered as a Spring
 * component.
 */
package com.selvovo.internal.services.sql.artifact;

import com.google.common.collect.ImmutableList;
import com.selvovo.hub.sql.liquibase.LiquibaseChangelogProvider;

import java.util.List;

import org.springframework.stereotype.Component;

@Component
public class MissingStoredArtifactStrategyChangelogProvider implements LiquibaseChangelogProvider {

	@Override
	public List<String> getResourceNames() {
		return ImmutableList
				.of("com/selvovo/internal/services/sql/artifact/missing-stored-artifact-strategy-baseline.changelog.xml");
	}

}
