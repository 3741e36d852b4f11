package com.selvovo.hub.sql.datasource;

import com.selvovo.internal.hub.sql.datasource.DerbyDataSourceMatcher;
import com.selvovo.internal.hub.sql.datasource.ExternalDataSourceMatcher;

/**
 * Static factories for matchers, one per supported database.
 */
public class DataSourceMatchers {

	/**
	 * @return a matcher that will succeed if the given dataSource appears to connect to SQLServer
	 */
	public static DataSourceMatcher sqlServer() {
		return ExternalDataSourceMatcher.sqlServer();
	}

	/**
	 * @return a matcher that will succeed if the given dataSource appears to connect to Oracle
	 */
	public static DataSourceMatcher oracle() {
		return ExternalDataSourceMatcher.oracle();
	}

	/**
	 * @return a matcher that will succeed if the given dataSource appears to connect to MySQL
	 */
	public static DataSourceMatcher mysql() {
		return ExternalDataSourceMatcher.mysql();
	}

	/**
	 * @return a matcher that will succeed if the given dataSource appears to connect to PostgreSQL
	 */
	public static DataSourceMatcher postgres() {
		return ExternalDataSourceMatcher.postgres();
	}

	/**
	 * @return a matcher that will succeed if the given dataSource appears to connect to Derby
	 */
	public static DataSourceMatcher derby() {
		// Derby returns a new instance on each call, while the others delegate to external
		// factories.
		return new DerbyDataSourceMatcher();
	}

	private DataSourceMatchers() {
		// no instantiation
	}
}
