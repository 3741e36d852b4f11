/*
 * Supplies, as a Spring component, the classpath name of the single Liquibase changelog this
 * package contributes, returned in an immutable one-element list.
 */
package com.selvovo.internal.hub.error.sql;

import com.google.common.collect.ImmutableList;
import com.selvovo.hub.sql.liquibase.LiquibaseChangelogProvider;

import java.util.List;

import org.springframework.stereotype.Component;

@Component
public class ApplicationErrorStoreChangelogProvider implements LiquibaseChangelogProvider {

	@Override
	public List<String> getResourceNames() {
		return ImmutableList.of("com/selvovo/internal/hub/error/sql/application-error-baseline.changelog.xml");
	}

}
