/*
 * Supplies, as a Spring component, the classpath resource name of the notification state baseline
 * Liquibase changelog, returned as a one-element immutable list.
 */
package com.selvovo.internal.hub.notification.sql;

import com.google.common.collect.ImmutableList;
import com.selvovo.hub.sql.liquibase.LiquibaseChangelogProvider;

import java.util.List;

import org.springframework.stereotype.Component;

@Component
public class NotificationsLiquibaseChangelogProvider implements LiquibaseChangelogProvider {
	@Override
	public List<String> getResourceNames() {
		return ImmutableList.of("com/selvovo/internal/hub/notification/sql/notification-state-baseline.changelog.xml");
	}

}
