package com.selvovo.internal.connector.tasktop.sql;

import com.selvovo.artifacts.schema.FieldPropertyKey;
import com.selvovo.artifacts.types.ValueWithLabel;

/**
 * Constants used in the SQL Connector.
 */
public class SqlConnectorConstants {
	/**
	 * DdlGenerator.instance dispatches on these values; a new driver needs a generator branch
	 * there as well as a DRIVER_OPTIONS entry.
	 */
	public static final ValueWithLabel DERBY_DRIVER = ValueWithLabel.create("derby", "Derby");
	public static final ValueWithLabel MYSQL_DRIVER = ValueWithLabel.create("mysql", "MySQL");
	public static final ValueWithLabel ORACLE_DRIVER = ValueWithLabel.create("oracle", "Oracle");
	public static final ValueWithLabel MS_SQL_SERVER_DRIVER = ValueWithLabel.create("sqlserver", "SQL Server");
	public static final ValueWithLabel POSTGRES_SERVER_DRIVER = ValueWithLabel.create("postgres", "Postgres");

	/**
	 * A value for representing null or "no value".
	 */
	public static final ValueWithLabel VALUE_NONE = ValueWithLabel.create("", "<None>");

	/**
	 * The standard SQL type to be defined for columns. The value will be a Long.
	 */
	public static final FieldPropertyKey<Long> COLUMN_SQL_TYPE = FieldPropertyKey.longProperty("sql-type");

	public static final String BUILT_IN_FIELD_PREFIX = "$";

	private SqlConnectorConstants() {
		// no instances
	}
}
