/*
 * Spring configuration that builds a data-source-aware proxy for the historical activity
 * statements. It registers a default implementation plus Derby, MySQL, Oracle, PostgreSQL and SQL
 * Server variants, then exposes the statements object the proxy produces as a bean.
 */
package com.selvovo.internal.hub.artifactevent.sql;

import com.selvovo.hub.sql.proxy.DataSourceAwareBean;
import com.selvovo.hub.sql.proxy.DataSourceAwareProxy;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class SqlHistoricalActivityStorageStatementsConfiguration {

    @Bean
    public DataSourceAwareProxy<SqlHistoricalActivityStorageStatements> sqlHistoricalActivityStorageStatementsFactory() {
        return DataSourceAwareProxy
                .builder(SqlHistoricalActivityStorageStatements.class)
                .withDefault(DefaultSqlHistoricalActivityStorageStatements.class)
                .flavor(DerbySqlHistoricalActivityStorageStatements.class)
                .flavor(MySqlHistoricalActivityStorageStatements.class)
                .flavor(OracleSqlHistoricalActivityStorageStatements.class)
                .flavor(PostgresHistoricalActivityStorageStatements.class)
                .flavor(SqlServerSqlHistoricalActivityStorageStatements.class).build();
    }

    /**
     * Inside a Configuration class, Spring intercepts this call to the factory method and returns
     * the proxy bean instead of building a new one, so the statements always come from that single
     * proxy.
     */
    @DataSourceAwareBean
    public SqlHistoricalActivityStorageStatements sqlHistoricalActivityStorageStatements() {
        return sqlHistoricalActivityStorageStatementsFactory().getObject();
    }

}
