/*
 * Maps each JDBC URL prefix to the driver class names that can serve it, as an ordered multimap.
 * The MySQL prefix has two candidate drivers, kept in the order they are put.
 */
package com.selvovo.internal.hub.sql.configuration;

import com.google.common.collect.ImmutableListMultimap;

/**
 * Constants used to configure external database JDBC details.
 */
class ExternalDatabaseJdbcConstants {
	static final ImmutableListMultimap<String, String> URI_PREFIX_TO_DRIVER_CLASS_NAME = ImmutableListMultimap
			.<String, String> builder()
			.put("jdbc:postgresql://", "org.postgresql.Driver")
			.put("jdbc:mysql://", "com.mysql.cj.jdbc.Driver")
			.put("jdbc:mysql://", "com.mysql.jdbc.Driver")
			.put("jdbc:oracle:thin:", "oracle.jdbc.OracleDriver")
			.put("jdbc:sqlserver:", "com.microsoft.sqlserver.jdbc.SQLServerDriver")
			.build();

	private ExternalDatabaseJdbcConstants() {
	}
}
