/*
 * Supplies the classpath resource name of the Liquibase changelog that creates the route activity
 * schema, as a one-element immutable list.
 */
package com.selvovo.internal.hub.route.sql;

import com.google.common.collect.ImmutableList;
import com.selvovo.hub.sql.liquibase.LiquibaseChangelogProvider;

import java.util.List;

import org.springframework.stereotype.Component;

@Component
public class RouteActivityChangelogProvider implements LiquibaseChangelogProvider {

	@Override
	public List<String> getResourceNames() {
		return ImmutableList.of("com/selvovo/internal/hub/route/sql/route-activity-baseline.changelog.xml");
	}

}
