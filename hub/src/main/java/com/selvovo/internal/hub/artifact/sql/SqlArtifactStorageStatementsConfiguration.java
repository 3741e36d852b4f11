/*
 * Registers a factory that picks the ARTIFACT_STATE statement set by data source, with a default
 * class and MySQL, Oracle, Postgres and SQL Server flavors, then exposes the chosen set as a bean.
 */
package com.selvovo.internal.hub.artifact.sql;

import com.selvovo.hub.sql.proxy.DataSourceAwareBean;
import com.selvovo.hub.sql.proxy.DataSourceAwareProxy;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class SqlArtifactStorageStatementsConfiguration {
	@Bean
	public DataSourceAwareProxy<SqlArtifactStorageStatements> sqlArtifactStorageStatementsFactory() {
		return DataSourceAwareProxy.builder(SqlArtifactStorageStatements.class)
				.withDefault(DefaultSqlArtifactStorageStatements.class)
				.flavor(MySqlArtifactStorageStatements.class)
				.flavor(OracleSqlArtifactStorageStatements.class)
				.flavor(PostgresArtifactStorageStatements.class)
				.flavor(SqlServerArtifactStorageStatements.class).build();
	}

	@DataSourceAwareBean
	public SqlArtifactStorageStatements sqlArtifactStorageStatements() {
		return sqlArtifactStorageStatementsFactory().getObject();
	}
}
