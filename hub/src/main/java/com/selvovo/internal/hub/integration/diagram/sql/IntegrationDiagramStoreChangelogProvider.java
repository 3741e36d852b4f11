/*
 * Registers one Liquibase changelog resource for the integration diagram tables as a Spring
 * component, exposing it through the LiquibaseChangelogProvider interface as an immutable
 * single-item list.
 */
package com.selvovo.internal.hub.integration.diagram.sql;

import com.google.common.collect.ImmutableList;
import com.selvovo.hub.sql.liquibase.LiquibaseChangelogProvider;

import java.util.List;

import org.springframework.stereotype.Component;

@Component
public class IntegrationDiagramStoreChangelogProvider implements LiquibaseChangelogProvider {
	@Override
	public List<String> getResourceNames() {
		return ImmutableList
				.of("com/selvovo/internal/hub/integration/diagram/sql/integration-diagram-baseline.changelog.xml");
	}
}
