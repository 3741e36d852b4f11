/*
 * Builds a proxy for SqlArtifactEventStorageStatisticsStatements that holds a default
 * implementation plus Derby, MySQL, Oracle, Postgres and SQL Server flavors, and publishes it as a
 * bean. SqlArtifactEventStorageStatisticsService then receives the count SQL without knowing the
 * database. A new database flavor needs both a class and a flavor(...) line here.
 */
package com.selvovo.internal.hub.artifactevent.sql;

import com.selvovo.hub.sql.proxy.DataSourceAwareBean;
import com.selvovo.hub.sql.proxy.DataSourceAwareProxy;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class SqlArtifactEventStorageStatisticsStatementsConfiguration {

	@Bean
	public DataSourceAwareProxy<SqlArtifactEventStorageStatisticsStatements> sqlArtifactEventStorageStatisticsStatementsFactory() {

		return DataSourceAwareProxy
				.builder(SqlArtifactEventStorageStatisticsStatements.class)
				.withDefault(DefaultSqlArtifactEventStorageStatisticsStatements.class)
				.flavor(DerbySqlArtifactEventStorageStatisticsStatements.class)
				.flavor(MySqlArtifactEventStorageStatisticsStatements.class)
				.flavor(OracleSqlArtifactEventStorageStatisticsStatements.class)
				.flavor(PostgresArtifactEventStorageStatisticsStatements.class)
				.flavor(SqlServerSqlArtifactEventStorageStatisticsStatements.class)
				.build();
	}

	@DataSourceAwareBean
	public SqlArtifactEventStorageStatisticsStatements sqlArtifactEventStorageStatisticsStatements() {
		return sqlArtifactEventStorageStatisticsStatementsFactory().getObject();
	}

}
