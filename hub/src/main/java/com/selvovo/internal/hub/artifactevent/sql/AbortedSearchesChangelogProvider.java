/*
 * Gives Spring the classpath location of the single aborted-searches baseline Liquibase changelog.
 */
package com.selvovo.internal.hub.artifactevent.sql;

import com.google.common.collect.ImmutableList;
import com.selvovo.hub.sql.liquibase.LiquibaseChangelogProvider;

import java.util.List;

import org.springframework.core.Ordered;
import org.springframework.core.annotation.Order;
import org.springframework.stereotype.Component;

/**
 * The order value is 3000 above the highest precedence, and in Spring ordering lower values come
 * first.
 */
@Component
@Order(Ordered.HIGHEST_PRECEDENCE + 3000)
public class AbortedSearchesChangelogProvider implements LiquibaseChangelogProvider {

	@Override
	public List<String> getResourceNames() {
		return ImmutableList
				.of("com/selvovo/internal/hub/artifactevent/sql/aborted-searches-baseline.changelog.xml");
	}
}
