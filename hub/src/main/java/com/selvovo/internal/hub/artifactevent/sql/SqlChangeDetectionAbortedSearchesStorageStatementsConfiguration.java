/*
 * Builds a proxy for SqlChangeDetectionAbortedSearchesStorageStatements that holds a default
 * implementation plus MySQL and Oracle flavors only, and exposes it as a bean. Databases without
 * their own flavor, such as Derby, Postgres or SQL Server, fall to the default.
 */
package com.selvovo.internal.hub.artifactevent.sql;

import com.selvovo.hub.sql.proxy.DataSourceAwareBean;
import com.selvovo.hub.sql.proxy.DataSourceAwareProxy;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class SqlChangeDetectionAbortedSearchesStorageStatementsConfiguration {

	@Bean
	public DataSourceAwareProxy<SqlChangeDetectionAbortedSearchesStorageStatements> sqlChangeDetectionAbortedSearchesStorageStatementsFactory() {

		return DataSourceAwareProxy
				.builder(SqlChangeDetectionAbortedSearchesStorageStatements.class)
				.withDefault(DefaultChangeDetectionAbortedSearchesStorageStatements.class)
				.flavor(MySqlChangeDetectionAbortedSearchesStorageStatements.class)
				.flavor(OracleChangeDetectionAbortedSearchesStorageStatements.class)
				.build();
	}

	@DataSourceAwareBean
	public SqlChangeDetectionAbortedSearchesStorageStatements sqlChangeDetectionAbortedSearchesStorageStatements() {
		return sqlChangeDetectionAbortedSearchesStorageStatementsFactory().getObject();
	}

}
