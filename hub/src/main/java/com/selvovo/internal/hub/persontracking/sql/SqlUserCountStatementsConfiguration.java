/*
 * Registers the user-count statements behind a DataSourceAwareProxy built from a default class and
 * four database-specific flavors. The object that proxy produces is exposed as the bean the
 * service injects.
 */
package com.selvovo.internal.hub.persontracking.sql;

import com.selvovo.hub.sql.proxy.DataSourceAwareBean;
import com.selvovo.hub.sql.proxy.DataSourceAwareProxy;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class SqlUserCountStatementsConfiguration {

	@Bean
	public DataSourceAwareProxy<SqlUserCountStatements> sqlUserCountStatementsFactory() {
		return DataSourceAwareProxy.builder(SqlUserCountStatements.class)
				.withDefault(DefaultSqlUserCountStatements.class)
				.flavor(PostgresSqlUserCountStatements.class)
				.flavor(DerbySqlUserCountStatements.class)
				.flavor(MySqlSqlUserCountStatements.class)
				.flavor(OracleSqlUserCountStatements.class)
				.build();
	}

	@DataSourceAwareBean
	public SqlUserCountStatements sqlUserCountStatements() {
		// Goes through the factory bean method, so the proxy registered above supplies the object.
		return sqlUserCountStatementsFactory().getObject();
	}
}
