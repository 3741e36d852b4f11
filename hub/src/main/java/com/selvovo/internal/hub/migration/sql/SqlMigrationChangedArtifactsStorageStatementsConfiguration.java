/*
 * Publishes the changed-artifacts SQL statements as a Spring bean chosen per data source. The
 * factory bean builds a DataSourceAwareProxy from a default statements class and two flavor
 * classes. The second method unwraps the proxy with getObject and supplies the bean the storage
 * service receives.
 */
package com.selvovo.internal.hub.migration.sql;

import com.selvovo.hub.sql.proxy.DataSourceAwareBean;
import com.selvovo.hub.sql.proxy.DataSourceAwareProxy;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class SqlMigrationChangedArtifactsStorageStatementsConfiguration {

	@Bean
	public DataSourceAwareProxy<SqlMigrationChangedArtifactsStorageStatements> sqlMigrationChangedArtifactsStorageStatementsFactory() {
		return DataSourceAwareProxy.builder(SqlMigrationChangedArtifactsStorageStatements.class)
				.withDefault(DefaultSqlMigrationChangedArtifactsStorageStatements.class)
				.flavor(MySqlMigrationChangedArtifactsStorageStatements.class)
				.flavor(OracleMigrationChangedArtifactsStorageStatements.class).build();
	}

	@DataSourceAwareBean
	public SqlMigrationChangedArtifactsStorageStatements sqlMigrationChangedArtifactsStorageStatements() {
		// Inside a @Configuration class this call returns the container's factory bean instead of
		// building a new proxy.
		return sqlMigrationChangedArtifactsStorageStatementsFactory()
				.getObject();
	}

}
