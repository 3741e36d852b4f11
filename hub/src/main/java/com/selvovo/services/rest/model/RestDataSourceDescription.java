package com.selvovo.services.rest.model;

import org.eclipse.jdt.annotation.Nullable;

/**
 * Describes the database behind the hub, as reported by the JDBC driver's metadata.
 */
public class RestDataSourceDescription {

	private final String databaseProductName;
	private final String databaseProductVersion;
	private final String driverName;
	private final String driverVersion;
	private final String url;

	/**
	 * Every value may be null and is stored as given; the fields are final, so a description never
	 * changes after construction.
	 */
	public RestDataSourceDescription(@Nullable String databaseProductName, @Nullable String databaseProductVersion,
			@Nullable String driverName, @Nullable String driverVersion, @Nullable String url) {
		this.databaseProductName = databaseProductName;
		this.databaseProductVersion = databaseProductVersion;
		this.driverName = driverName;
		this.driverVersion = driverVersion;
		this.url = url;
	}
}
