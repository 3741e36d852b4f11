/*
 * Holds JDBC URL prefixes and driver class names for the supported databases; the class cannot be
 * instantiated and only exposes static string constants.
 */
package com.selvovo.hub.sql.datasource;

public class ConnectionConstants {
	private ConnectionConstants() {
		// prevent instantiation
	}

	public static final String DERBY_URI_PREFIX = "jdbc:derby:";
	public static final String SQL_SERVER_URI_PREFIX = "jdbc:sqlserver:";
	public static final String ORACLE_URI_PREFIX = "jdbc:oracle:thin:";
	/**
	 * Only the MySQL and Postgres prefixes include the two slashes after the scheme, so matching
	 * on these prefixes requires a URL written in that host form.
	 */
	public static final String MYSQL_URI_PREFIX = "jdbc:mysql://";
	public static final String POSTGRES_URI_PREFIX = "jdbc:postgresql://";

	public static final String SQL_SERVER_DRIVER_CLASS_NAME = "com.microsoft.sqlserver.jdbc.SQLServerDriver";
	public static final String ORACLE_DRIVER_CLASS_NAME = "oracle.jdbc.OracleDriver";
	public static final String MYSQL_DRIVER_CLASS_NAME = "com.mysql.cj.jdbc.Driver";
	public static final String MYSQL_DEPRECATED_DRIVER_CLASS_NAME = "com.mysql.jdbc.Driver";
	public static final String POSTGRES_DRIVER_CLASS_NAME = "org.postgresql.Driver";

}
