/*
 * Registers the person-observation statements as a Spring bean whose implementation depends on the
 * data source. A DataSourceAwareProxy is built from a default class plus five database-specific
 * flavors, and a second bean exposes the object that proxy produces.
 */
package com.selvovo.internal.hub.persontracking.sql;

import com.selvovo.hub.sql.proxy.DataSourceAwareBean;
import com.selvovo.hub.sql.proxy.DataSourceAwareProxy;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class SqlPersonObservationStoreStatementsConfiguration {

	@Bean
	public DataSourceAwareProxy<SqlPersonObservationStoreStatements> sqlPersonObservationStoreStatementsFactory() {
		return DataSourceAwareProxy.builder(SqlPersonObservationStoreStatements.class)
				.withDefault(DefaultSqlPersonObservationStoreStatements.class)
				.flavor(DerbySqlPersonObservationStoreStatements.class)
				.flavor(SqlServerSqlPersonObservationStoreStatements.class)
				.flavor(MySqlSqlPersonObservationStoreStatements.class)
				.flavor(PostgresSqlPersonObservationStoreStatements.class)
				.flavor(OracleSqlPersonObservationStoreStatements.class).build();
	}

	@DataSourceAwareBean
	public SqlPersonObservationStoreStatements sqlPersonObservationStoreStatements() {
		return sqlPersonObservationStoreStatementsFactory().getObject();
	}

}
