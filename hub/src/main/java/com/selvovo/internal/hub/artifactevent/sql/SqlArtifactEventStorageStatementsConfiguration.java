/*
 * Builds a proxy for SqlArtifactEventStorageStatements that holds a default implementation plus
 * Derby, MySQL, Oracle, Postgres and SQL Server flavors. It exposes the result as a bean, so
 * callers depend on the interface and not on a database.
 */
package com.selvovo.internal.hub.artifactevent.sql;

import com.selvovo.hub.sql.proxy.DataSourceAwareBean;
import com.selvovo.hub.sql.proxy.DataSourceAwareProxy;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class SqlArtifactEventStorageStatementsConfiguration {

	@Bean
	public DataSourceAwareProxy<SqlArtifactEventStorageStatements> sqlArtifactEventStorageStatementsFactory() {

		return DataSourceAwareProxy
				.builder(SqlArtifactEventStorageStatements.class)
				.withDefault(DefaultSqlArtifactEventStorageStatements.class)
				.flavor(DerbySqlArtifactEventStorageStatements.class)
				.flavor(MySqlArtifactEventStorageStatements.class)
				.flavor(OracleSqlArtifactEventStorageStatements.class)
				.flavor(PostgresArtifactEventStorageStatements.class)
				.flavor(SqlServerSqlArtifactEventStorageStatements.class)
				.build();
	}

	@DataSourceAwareBean
	public SqlArtifactEventStorageStatements sqlArtifactEventStorageStatements() {
		return sqlArtifactEventStorageStatementsFactory().getObject();
	}

}
