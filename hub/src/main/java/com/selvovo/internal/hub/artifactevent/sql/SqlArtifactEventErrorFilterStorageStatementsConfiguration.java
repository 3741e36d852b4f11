/*
 * Registers the statements as Spring beans: a proxy over the statements interface is built with a
 * default implementation and a SQL Server flavor, and the second bean exposes the object the proxy
 * produces.
 */
package com.selvovo.internal.hub.artifactevent.sql;

import com.selvovo.hub.sql.proxy.DataSourceAwareBean;
import com.selvovo.hub.sql.proxy.DataSourceAwareProxy;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class SqlArtifactEventErrorFilterStorageStatementsConfiguration {

	@Bean
	public DataSourceAwareProxy<SqlArtifactEventErrorFilterStorageStatements> sqlArtifactEventErrorFilterStorageStatementsFactory() {
		return DataSourceAwareProxy.builder(SqlArtifactEventErrorFilterStorageStatements.class)
				.withDefault(DefaultSqlArtifactEventErrorFilterStorageStatements.class)
				.flavor(SqlServerSqlArtifactEventErrorFilterStorageStatements.class)
				.build();
	}

	@DataSourceAwareBean
	public SqlArtifactEventErrorFilterStorageStatements sqlArtifactEventErrorFilterStorageStatements() {
		// Inside a Spring configuration class this call returns the registered proxy bean instead
		// of building a second proxy.
		return sqlArtifactEventErrorFilterStorageStatementsFactory().getObject();
	}
}
