/*
 * Registers a proxy factory built from the default statements class plus one flavor class per
 * database, and exposes the statements object it produces as a bean.
 */
package com.selvovo.internal.hub.artifactevent.sql;

import com.selvovo.hub.sql.proxy.DataSourceAwareBean;
import com.selvovo.hub.sql.proxy.DataSourceAwareProxy;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

/**
 * Configuration class for {@link SqlArtifactEventAndFilterPairStorageStatements}
 * 
 */
@Configuration
public class SqlArtifactEventAndFilterPairStorageStatementsConfiguration {
	@Bean
	public DataSourceAwareProxy<SqlArtifactEventAndFilterPairStorageStatements> sqlArtifactEventAndFilterPairStorageStatementsFactory() {
		// Each flavor is a subclass listed alongside the default, so supporting another database
		// means adding another flavor call here.
		return DataSourceAwareProxy.builder(SqlArtifactEventAndFilterPairStorageStatements.class)
				.withDefault(DefaultSqlArtifactEventAndFilterPairStorageStatements.class)
				.flavor(DerbySqlArtifactEventAndFilterPairStorageStatements.class)
				.flavor(MySqlSqlArtifactEventAndFilterPairStorageStatements.class)
				.flavor(OracleSqlArtifactEventAndFilterPairStorageStatements.class)
				.flavor(PostgresSqlArtifactEventAndFilterPairStorageStatements.class)
				.flavor(SqlServerSqlArtifactEventAndFilterPairStorageStatements.class).build();
	}

	@DataSourceAwareBean
	public SqlArtifactEventAndFilterPairStorageStatements sqlArtifactEventAndFilterPairStorageStatements() {
		// In a Spring @Configuration class this call goes through the container's proxy, so it
		// reuses the registered factory rather than building a second one.
		return sqlArtifactEventAndFilterPairStorageStatementsFactory().getObject();
	}
}
