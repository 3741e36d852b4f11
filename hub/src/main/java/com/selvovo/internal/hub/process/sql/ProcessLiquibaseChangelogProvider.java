package com.selvovo.internal.hub.process.sql;

import com.google.common.collect.ImmutableList;
import com.selvovo.hub.sql.liquibase.LiquibaseChangelogProvider;

import java.util.List;

import org.springframework.stereotype.Component;

/**
 * Supplies the changelog that creates the APPLICATION_PROCESS table, so the schema exists before
 * the storage service's statements run.
 */
@Component
public class ProcessLiquibaseChangelogProvider implements LiquibaseChangelogProvider {

	@Override
	public List<String> getResourceNames() {
		return ImmutableList
				.of("com/selvovo/internal/hub/process/sql/application-process-baseline.changelog.xml");
	}
}
