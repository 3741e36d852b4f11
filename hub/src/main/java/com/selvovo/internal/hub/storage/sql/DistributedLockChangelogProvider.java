/*
 * Contributes a single Liquibase changelog, named by its classpath resource path, for the
 * distributed lock.
 */
package com.selvovo.internal.hub.storage.sql;

import com.google.common.collect.ImmutableList;
import com.selvovo.hub.sql.liquibase.LiquibaseChangelogProvider;

import java.util.List;

import org.springframework.stereotype.Component;

@Component
public class DistributedLockChangelogProvider implements LiquibaseChangelogProvider {

	@Override
	public List<String> getResourceNames() {
		// An immutable one-element list, so callers cannot add to it.
		return ImmutableList.of("com/selvovo/internal/hub/storage/sql/21.4-distributed-lock.changelog.xml");
	}

}
