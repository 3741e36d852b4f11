/*
 * Holds the name of the database to use. Injection goes through the no-argument constructor, which
 * supplies a fixed default, and any other name passed in must be non-null.
 */
package com.selvovo.hub.sql.datasource;

import static com.google.common.base.Preconditions.checkNotNull;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

@Component
public class DataSourceConfiguration {
	private static final String DEFAULT_DATABASE_NAME = "com.selvovo.platform";
	private final String databaseName;

	public DataSourceConfiguration(String databaseName) {
		this.databaseName = checkNotNull(databaseName, "Must provide databaseName");
	}

	@Inject
	public DataSourceConfiguration() {
		this(DEFAULT_DATABASE_NAME);
	}

	public String getDatabaseName() {
		return databaseName;
	}
}
